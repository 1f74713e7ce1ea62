/*
 * Builds a header element for each AuthHeader and stores it on that AuthHeader, using the shared
 * TokenHeader to tell whether it is current. loginSuccess replaces the id and token, which clears
 * every update mark. After that, the next getHeader call for each AuthHeader rebuilds its element,
 * and later calls return the stored one.
 */
package com.jallavex.ksoap.client.electronical.util;

import com.jallavex.ksoap.client.electronical.header.AuthHeader;
import com.jallavex.ksoap.client.electronical.header.TokenHeader;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class HeaderUtils {
    public static String headerCookie;
    public static final TokenHeader tokenHeader = new TokenHeader();

    public static void loginSuccess(String id, String token) {
        tokenHeader.setId(id);
        tokenHeader.setToken(token);
    }

    public static Element[] getHeader(AuthHeader authHeader) {
        // Marks are kept in a HashSet keyed by the AuthHeader object, so they rely on its equals
        // and hashCode.
        if(!HeaderUtils.tokenHeader.isUpdate(authHeader)) {
            Element[] header = new Element[1];
            Element headerElement = new Element().createElement(
                    authHeader.getqName(),
                    authHeader.getKey());
            Element elementToken = new Element().createElement("", authHeader.getToken());
            // The token value becomes text inside the token element.
            elementToken.addChild(Node.TEXT, authHeader.getTokenValue());
            headerElement.addChild(Node.ELEMENT, elementToken);
            header[0] = headerElement;
            authHeader.setHeader(header);
            // Marking it here lets later calls skip the rebuild until the next login.
            HeaderUtils.tokenHeader.setUpdate(true, authHeader);
        }
        return authHeader.getHeader();
    }

}
