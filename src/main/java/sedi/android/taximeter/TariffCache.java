/*
 * Caches tariffs as files under the app's files directory and hands them to callers. GetTariff
 * first delivers any locally stored tariff to the callback, then always asks the server for a
 * fresh one, which may call the callback again and, on success, overwrites the stored copy. Driver
 * tariffs share one fixed file name, while other configurations are stored under their
 * configuration id. User tariff texts live in a separate directory, and LoadAllTariff, HasTariff
 * and RemoveTariff read, test and delete entries in either directory.
 */
package sedi.android.taximeter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sedi.android.error_journal.ErrorJournal;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.simple_tariff2.Tariff;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.TinyFormatter;

public class TariffCache {
    /**
     * The driver flag always selects this file, so each driver save replaces the same file
     * whatever the configuration id.
     */
    private static String m_lastTariffFileName = "LastTaximeterTariff";

    /**
     * The callback can fire twice: once at once with the cached copy if one loads, and again when
     * the server answers. An exception thrown by the callback during the cached delivery is
     * journalled and logged, and the server request still goes ahead.
     */
    public static void GetTariff(int pConfigurationId, boolean pIsDriver, final IRemoteCallback<MobileTariffInfo> pLocalCallback)
    {
        MobileTariffInfo tariff = LoadTariff(pConfigurationId, pIsDriver);
        if(tariff != null){
            try {
                pLocalCallback.Callback(null, tariff);
            }catch (Exception e) {
                ErrorJournal.getInstance().addException("TariffCache.GetTariff()", e);
                LogUtil.log(e);
            }
        }
        GetTariffFromServer(pConfigurationId, pIsDriver, pLocalCallback );
    }

    private static void GetTariffFromServer(final int pConfigurationId, final boolean pIsDriver,  final IRemoteCallback<MobileTariffInfo> pLocalCallback){
        // The server request does not use the configuration id; the id and driver flag only choose
        // the file the result is saved to. On a server error the callback receives that error and
        // nothing is saved.
        ServerProxy.GetInstance().GetTariff2(false,(e_tariff, tariff)->{
            if(pLocalCallback == null)
                return;
            if(e_tariff != null)
            {
                pLocalCallback.Callback(e_tariff, null);
                return;
            }
            // The caller gets the tariff before it is written to disk. SaveTariff handles
            // IOException itself, so the catch below sees only other exceptions and reports them
            // in an extra, error-only callback.
            pLocalCallback.Callback(e_tariff, tariff);
            try {
                SaveTariff(pConfigurationId, pIsDriver, tariff);
            }catch (Exception e){
                pLocalCallback.Callback(e, null);
            } });
    }


    private static String GetPathDir() {
        String extPath = SeDiDriverClient.Instance.getFilesDir() + "/TariffsCache/";
        return extPath;
    }

    private static String GetPathDirUserTariffs() {
        String extPath = SeDiDriverClient.Instance.getFilesDir() + "/UserTariffsCache/";
        return extPath;
    }

    private static void SaveTariff(int pConfigurationId, boolean pIsDriver, MobileTariffInfo pTariff){
        try {

            File file_pathDir = new File(GetPathDir());
            if(!file_pathDir.exists())
                file_pathDir.mkdirs();

            // This follows the same naming rule as LoadTariff, so a non-driver tariff with
            // configuration id 42 is stored in a file named 42.
            File localMarkersFile = pIsDriver ? new File(GetPathDir() + "/" + m_lastTariffFileName) : new File(GetPathDir() + "/" + Integer.toString(pConfigurationId));

            FileOutputStream streamPermanentLabels;

            streamPermanentLabels = new FileOutputStream(localMarkersFile);
            // The data is stored as TinyFormatter binary, which LoadTariff turns back into a
            // MobileTariffInfo with Deserialize.
            streamPermanentLabels.write(TinyFormatter.Serialize(pTariff));
            streamPermanentLabels.close();

        } catch (IOException e)
        {
            ToastHelper.showError(104, e);
        }
    }

    /**
     * Stores the raw tariff text under the given name, replacing any file of that name. The bytes
     * use the platform default charset, the same one that new String(buffer) uses when
     * LoadAllTariff reads them back.
     */
    public static void SaveUserTariff(String tariff_name, String tariff_body){
        try {

            File file_pathDir = new File(GetPathDirUserTariffs());
            if(!file_pathDir.exists())
                file_pathDir.mkdirs();

            File localMarkersFile = new File(GetPathDirUserTariffs() + "/" + tariff_name);

            FileOutputStream streamPermanentLabels;

            streamPermanentLabels = new FileOutputStream(localMarkersFile);
            streamPermanentLabels.write(tariff_body.getBytes());
            streamPermanentLabels.close();

        } catch (IOException e)
        {
            ToastHelper.showError(105, e);
        }
    }

    private static MobileTariffInfo LoadTariff(int pConfigurationId, boolean pIsDriver){
        // A non-driver request with configuration id 0 skips the cache and returns null.
        if(pConfigurationId == 0 && !pIsDriver)
            return null;
        try {
            File file_pathDir = new File(GetPathDir());
            if(file_pathDir.exists())
            {
                File markersFile;
                if(pIsDriver)
                    markersFile = new File(GetPathDir() + "/" + m_lastTariffFileName);
                else
                    markersFile = new File(GetPathDir() + "/" + Integer.toString(pConfigurationId));

                if(markersFile.exists()) {
                    FileInputStream saveFile = new FileInputStream(markersFile);

                    // The buffer is sized from the file length and filled by a single read. Any
                    // read or deserialisation failure is journalled, shown as an error toast and
                    // turned into null.
                    int size = (int)markersFile.length();
                    byte[] buffer = new byte[size];
                    saveFile.read(buffer);
                    saveFile.close();
                    return (MobileTariffInfo) TinyFormatter.Deserialize(buffer, MobileTariffInfo.class);
                }
            }
            return null;
        } catch (Exception e) {
            ErrorJournal.getInstance().addException("TariffCache.LoadTariff()", e);
            ToastHelper.showError(103, e);
            return null;
        }
    }

    /**
     * Server-cached files are included only in developer mode and are flagged false; every user
     * tariff follows with the flag true, each named after its file. Any exception yields null
     * rather than a partial list.
     */
    public static QueryList<Tariff> LoadAllTariff(){
        try {
            QueryList<Tariff> tariffs = new QueryList<>();
            File file_pathDir = new File(GetPathDir());
            // A missing directory and an empty one are treated alike and add nothing.
            if(file_pathDir.exists() && file_pathDir.listFiles().length > 0)
            {
                if(Prefs.getBool("DEVELOPER_MODE"))
                {
                    for (File file : file_pathDir.listFiles()) {

                        final FileInputStream localMarkersFile = new FileInputStream(file);
                        final int size = (int)file.length();
                        final byte[] buffer = new byte[size];
                        localMarkersFile.read(buffer);
                        localMarkersFile.close();

                        Tariff tariff = new Tariff(new String(buffer), file.getName(), false);

                        tariffs.add(tariff);
                    }
                }
            }
            File file_pathDirUserTariffs = new File(GetPathDirUserTariffs());
            if(file_pathDirUserTariffs.exists() && file_pathDirUserTariffs.listFiles().length > 0)
            {
                for (File file : file_pathDirUserTariffs.listFiles()) {

                    final FileInputStream localMarkersFile = new FileInputStream(file);
                    final int size = (int)file.length();
                    final byte[] buffer = new byte[size];
                    localMarkersFile.read(buffer);
                    localMarkersFile.close();

                    Tariff tariffInfo = new Tariff(new String(buffer), file.getName(), true);

                    tariffs.add(tariffInfo);
                }
            }
            return tariffs;
        } catch (Exception e) {

            ErrorJournal.getInstance().addException("TariffCache.LoadAllTariff()", e);

            ToastHelper.showError(102, e);
            return null;
        }
    }

    /**
     * Returns true when the chosen directory exists and holds at least one entry; entries are not
     * checked for content. Any exception yields false.
     */
    public static boolean HasTariff(boolean pIsUserTariffs){
        try {
            File file_pathDir = pIsUserTariffs ? new File(GetPathDirUserTariffs()) : new File(GetPathDir());
            if(file_pathDir.exists() && file_pathDir.listFiles().length > 0)
            {
                return true;
            }
            else
                return false;
        } catch (Exception e)
        {
            ErrorJournal.getInstance().addException("TariffCache.HasTariff()", e);

            e.printStackTrace();
            return false;
        }
    }

    public static void RemoveTariff(String pFileName, boolean pIsUserTariffs)
    {
        // Deletes the named file from the user or the server-cache directory; a name with no file
        // behind it is ignored.
        File file = new File((pIsUserTariffs ? GetPathDirUserTariffs() : GetPathDir()) + "/" +pFileName);
        if(file.exists())
            file.delete();
    }
}
