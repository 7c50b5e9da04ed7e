/*
 * Stores objects as TinyFormatter bytes in a SavedData folder under the app's files directory and
 * reads them back. Both save paths write to the file name plus ".temp" and then rename the temp
 * file onto the real name. Save does this through AsyncAction.run, while SyncSave does it on the
 * calling thread. Load goes through LoadFile, which falls back to the temp file when the real one
 * is absent, and turns any failure into a toast plus a null result.
 */
package sedi.android.save_data_helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.TinyFormatter;

public class SaveObjectHelper {
    private static String GetPathDir() {
        return SeDiDriverClient.Instance.getFilesDir() + "/SavedData/";
    }

    /**
     * Runs on the caller's thread, so the file is in place when this returns; only IOException is
     * caught here, so an unchecked exception from serializing reaches the caller.
     */
    public static void SyncSave(final Object object, final String fileName){
        try {
            File dir = new File(GetPathDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String TempFileName = fileName + ".temp";
            File tempFile = new File(GetPathDir() + "/" + TempFileName);
            // Writing under the temp name first leaves any existing fileName untouched until the
            // rename, so a write that fails partway does not truncate the last good copy.
            FileOutputStream fOutputStream = new FileOutputStream(tempFile);
            byte[] arr = TinyFormatter.Serialize(object);
            fOutputStream.write(arr);
            fOutputStream.close();
            File TestFile = new File(GetPathDir() + "/" + TempFileName);
            if (TestFile.exists()) {
                TestFile.renameTo(new File(GetPathDir() + "/" + fileName));
            }
            LogUtil.log(1, "Taximeter Synk Data Saved");
        }catch (IOException e) {
            ToastHelper.showError(93, e);
        }
    }

    public static void Save(final Object object, final String fileName) {
        // Same steps as SyncSave, but queued through AsyncAction.run, so the caller returns
        // without waiting for the write and never sees its IOException.
        AsyncAction.run(new IFunc<Object>() {
                    @Override
                    public Object Func() throws Exception {
                try {
                    File dir = new File(GetPathDir());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String TempFileName = fileName + ".temp";
                    File tempFile = new File(GetPathDir() + "/" + TempFileName);
                    FileOutputStream fOutputStream = new FileOutputStream(tempFile);
                    byte[] arr = TinyFormatter.Serialize(object);
                    fOutputStream.write(arr);
                    fOutputStream.close();
                    File TestFile = new File(GetPathDir() + "/" + TempFileName);
                    if (TestFile.exists()) {
                        TestFile.renameTo(new File(GetPathDir() + "/" + fileName));
                    }
                    LogUtil.log(1, "Taximeter Data Saved");
                } catch (IOException e) {
                    ToastHelper.showError(93, e);
                }
                return null;
            }
                });
    }

    public static void Delete(String fileName) {

        try {
            // The directory is created even for a delete, and a file that does not exist is
            // skipped without error.
            File dir = new File(GetPathDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File fileForting = new File(GetPathDir() + "/" + fileName);
            if (fileForting.exists()) {
                fileForting.delete();
            }

        } catch (Exception e) {
            ToastHelper.showError(91, e);
        }

    }

    /**
     * Returns null when the directory or file is missing, and also when reading or deserializing
     * throws, after showing a toast; both save helpers treat null as nothing saved and return.
     */
    public static Object Load(String fileName, Class<?> className) {
        try {
            byte[] fileBytes = LoadFile(fileName);
            if (fileBytes == null) {
                return null;
            }
            return TinyFormatter.Deserialize(fileBytes, className);

        } catch (Exception e) {
            ToastHelper.showError(92, e);
        }
        return null;
    }

    private static byte[] LoadFile(String fileName) throws Exception {
            File Dir = new File(GetPathDir());
            if (Dir.exists() == false) {
                LogUtil.log(2, "Dir not found!");
                return null;
            }
            File file = new File(GetPathDir() + "/" + fileName);
            // When only the temp file exists, for example because the rename step did not run, its
            // bytes are read instead.
            if (file.exists() == false) {

                String TempFileName = fileName + ".temp";
                file = new File(GetPathDir() + TempFileName);
                if (file.exists() == false) {
                    LogUtil.log(2, "File %s not found!", fileName);
                    return null;
                }
            }
            FileInputStream fis = new FileInputStream(file);
            // Reads the whole file into one array sized from file.length().
            byte[] arr = new byte[(int) file.length()];
            fis.read(arr);
            fis.close();
            return arr;
    }
}
