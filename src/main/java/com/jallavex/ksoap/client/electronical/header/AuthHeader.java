package com.jallavex.ksoap.client.electronical.header;

import org.kxml2.kdom.Element;

/**
 * What HeaderUtils needs to build the SOAP header {qName}key containing {""}token with the text
 * tokenValue. EcgWSFactory sets only content, qName and seed, so the rest is derived from them:
 * the header element is named after the content ("ecg"), its child is "token", and the child's
 * text is the seed exactly as given. Equality is identity, since TokenHeader keys on instances.
 */
public class AuthHeader {
    private String content = "";
    private String qName = "";
    private String seed = "";
    private Element[] header;

    public void setContent(String content) {
        this.content = content;
    }

    public String getqName() {
        return qName;
    }

    public void setqName(String qName) {
        this.qName = qName;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    /**
     * Local name of the header element.
     */
    public String getKey() {
        return content;
    }

    /**
     * Local name of the element inside the header element.
     */
    public String getToken() {
        return "token";
    }

    /**
     * Text of the token element; never null, as kxml2 rejects a null text child.
     */
    public String getTokenValue() {
        return seed;
    }

    public Element[] getHeader() {
        return header;
    }

    public void setHeader(Element[] header) {
        this.header = header;
    }
}
