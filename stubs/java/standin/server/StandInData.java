/*
 * Stand-in of the hospital's ECG web service and of the version service: the data file both
 * stand-ins load at start (stubs/data/standin-data.json), read with gson.
 */
package standin.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Users, their hospitals with each hospital's remote hospitals, the header the web service
 * expects, and the released app versions.
 */
final class StandInData {

    /** The SOAP header the web service expects: {qName}content holding tokenElement with the seed. */
    static final class Auth {
        String content;
        String qName;
        String seed;
        String tokenElement;
    }

    static final class RemoteHospital {
        String id;
        String title;
        /** District code of the town, e.g. "110101". */
        String town;
        String address;
    }

    static final class Hospital {
        String id;
        String title;
        List<RemoteHospital> remoteHospitals = new ArrayList<>();
    }

    static final class User {
        String id;
        String userName;
        /** Plain text in the file. */
        String password;
        String realName;
        String hospitalId;
        String mobile;
    }

    static final class Release {
        String version;
        String versionDesc;
        /** APK file, relative to the data file's folder. */
        String apk;
    }

    static final class Versions {
        String laboratory;
        /** Apps below this version are offered the latest release, which they must install. */
        String minimum;
        List<Release> releases = new ArrayList<>();
    }

    Auth auth;
    List<Hospital> hospitals = new ArrayList<>();
    List<User> users = new ArrayList<>();
    Versions versions;

    /** Folder of the data file; APK paths are resolved against it. */
    transient File folder;

    static StandInData load(File file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            StandInData data = new Gson().fromJson(reader, StandInData.class);
            if (data == null) {
                throw new IOException("empty data file " + file);
            }
            data.folder = file.getAbsoluteFile().getParentFile();
            return data;
        }
    }

    Hospital hospital(String id) {
        for (Hospital h : hospitals) {
            if (h.id.equals(id)) {
                return h;
            }
        }
        return null;
    }
}
