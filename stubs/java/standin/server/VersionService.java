/*
 * Stand-in of the version service: POST version/sync/check.json (form fields versionNumber,
 * laboratory) answers the VersionResponse JSON {version, versionDesc, url}, computed against the
 * releases in the data file; GET version/download/<apk> answers the APK bytes.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class VersionService {

    static final String CHECK_PATH = "version/sync/check.json";
    static final String DOWNLOAD_PATH = "version/download/";

    private final StandInData.Versions versions;
    private final File folder;

    VersionService(StandInData data) {
        this.versions = data.versions;
        this.folder = data.folder;
    }

    /**
     * The app decides itself whether an offered version must be installed (a higher major or minor
     * number). So an app below the minimum is offered the latest release; any other app only the
     * newest release of its own major.minor line, if newer. Otherwise the answer names the app's own
     * version, which the app reads as "up to date". Another laboratory gets an empty object.
     *
     * @param baseUrl "http://host:port/prefix/" under which the download path is served
     */
    synchronized String check(String versionNumber, String laboratory, String baseUrl) {
        JsonObject json = new JsonObject();
        if (versions == null || laboratory == null || !laboratory.equals(versions.laboratory)) {
            return json.toString();
        }
        String app = versionNumber == null ? "" : versionNumber;
        StandInData.Release offer = null;
        if (compare(app, versions.minimum) < 0) {
            for (StandInData.Release r : versions.releases) {
                if (offer == null || compare(r.version, offer.version) > 0) {
                    offer = r;
                }
            }
        } else {
            for (StandInData.Release r : versions.releases) {
                if (sameLine(r.version, app) && compare(r.version, app) > 0
                        && (offer == null || compare(r.version, offer.version) > 0)) {
                    offer = r;
                }
            }
        }
        if (offer == null) {
            json.addProperty("version", app);
            json.addProperty("versionDesc", "");
            json.addProperty("url", "");
        } else {
            json.addProperty("version", offer.version);
            json.addProperty("versionDesc", offer.versionDesc);
            json.addProperty("url", baseUrl + DOWNLOAD_PATH + new File(offer.apk).getName());
        }
        return json.toString();
    }

    /** The APK of the release whose file has this name, or null. */
    byte[] apk(String fileName) throws IOException {
        if (versions == null) {
            return null;
        }
        for (StandInData.Release r : versions.releases) {
            File f = new File(folder, r.apk);
            if (f.getName().equals(fileName) && f.isFile()) {
                return Files.readAllBytes(f.toPath());
            }
        }
        return null;
    }

    /** Compares dotted versions number by number; missing or non-numeric parts count as 0. */
    static int compare(String a, String b) {
        int[] x = parts(a);
        int[] y = parts(b);
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? x[i] : 0;
            int q = i < y.length ? y[i] : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static boolean sameLine(String a, String b) {
        int[] x = parts(a);
        int[] y = parts(b);
        for (int i = 0; i < 2; i++) {
            if ((i < x.length ? x[i] : 0) != (i < y.length ? y[i] : 0)) {
                return false;
            }
        }
        return true;
    }

    private static int[] parts(String v) {
        String[] s = v == null || v.isEmpty() ? new String[0] : v.split("\\.");
        int[] n = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            try {
                n[i] = Integer.parseInt(s[i].trim());
            } catch (NumberFormatException e) {
                n[i] = 0;
            }
        }
        return n;
    }
}
