package com.cysaria.health.ecgcollector.helper;

import android.util.Base64;

import com.jallavex.ksoap.client.electronical.entity.EcgFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * ECG心电数据
 *      read ECG File
 *      save ECG File
 */
public class ECGFileInfoHelper {

    private static final Logger logger = Logger.getLogger(ECGFileInfoHelper.class.getName());

    /**
     * Reads the file into the entity's data as Base64 text. A null entity is replaced by a new
     * one. A missing path or a directory leaves data unchanged, and read errors are only logged.
     */
    public static EcgFileInfo load(EcgFileInfo ecgFileInfo, File ecgFile) {
        if (ecgFileInfo == null) {
            ecgFileInfo = new EcgFileInfo();
        }

        if (ecgFile != null && ecgFile.exists() && ecgFile.isFile()) {
            InputStream ecgInputStream = null;

            try {
                ecgInputStream = new FileInputStream(ecgFile);
                byte[] ecgBuff = new byte[ecgInputStream.available()];
                if (ecgInputStream.read(ecgBuff) != -1) {
                    String encodeData = Base64.encodeToString(ecgBuff, Base64.DEFAULT);
                    ecgFileInfo.setData(encodeData);
                }

            } catch (Exception e) {
                logger.warning("Failed to load");
                logger.warning(e.getMessage());
            } finally {
                if (ecgInputStream != null) {
                    try {
                        ecgInputStream.close();
                    } catch (IOException e) {
                        logger.warning(e.getMessage());
                    }
                }
            }

        }

        return ecgFileInfo;
    }

    /**
     * Writes the Base64 data back as raw bytes, first creating parent folders and the file. A null
     * entity writes nothing; null data only creates the file. A failed decode or write deletes the
     * file and throws, so no empty or partial file is left behind as if saved.
     */
    public static void save(EcgFileInfo ecgFileInfo, File ecgFile) throws IOException {
        if (ecgFileInfo == null)
            return;

        if (ecgFile != null && !ecgFile.exists()) {
            if (!ecgFile.getParentFile().exists()) {
                ecgFile.getParentFile().mkdirs();
            }
            ecgFile.createNewFile();
        }

        if (ecgFileInfo.getData() != null) {
            String base64Data = ecgFileInfo.getData();
            OutputStream ecgOutputStream = null;
            try {
                byte[] decodeData = Base64.decode(base64Data, Base64.DEFAULT);
                ecgOutputStream = new FileOutputStream(ecgFile);
                ecgOutputStream.write(decodeData);

            } catch (Exception e) {
                logger.warning("Failed to save");
                logger.warning(e.getMessage());
                if (ecgFile != null) {
                    ecgFile.delete();
                }
                throw new IOException(e);
            } finally {
                if (ecgOutputStream != null) {
                    // A failure on close is not caught either, so it also leaves save as an
                    // IOException.
                    ecgOutputStream.close();
                }
            }

        }
    }

}
