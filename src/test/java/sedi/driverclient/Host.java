package sedi.driverclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.WebApiServer;

/**
 * The phone's part of the host: what a phone gives an app and Robolectric doesn't by itself. The
 * permissions the app asks for, the manifest's content providers made at process start, media for
 * the app's raw sounds and the default ringtone, map views' zoom buttons, a job scheduler that runs
 * the jobs it holds, and a network that trusts the stand-in's certificate and knows the fixed
 * hosts. Nothing of the app's own lives here.
 */
public final class Host {
    /** The media store's internal sound that the phone's default ringtone, notification and alarm settings point to. */
    public static final String DEFAULT_RINGTONE = "content://media/internal/audio/media/122";

    private Host() {
    }

    /** What the phone has ready when the app's process starts. */
    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        // the driver allows what the app asks for
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // media: each raw sound in the app's package, the default ringtone and the settings that point to it
        for (Field raw : Class.forName(app.getPackageName() + ".R$raw").getFields())
            media(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw.getInt(null)));
        media(DataSource.toDataSource(app, Uri.parse(DEFAULT_RINGTONE)));
        for (String sound : new String[] { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT }) {
            Settings.System.putString(app.getContentResolver(), sound, DEFAULT_RINGTONE);
            media(DataSource.toDataSource(app, Settings.System.getUriFor(sound)));
        }
        // each start is a new process of a fresh install (Robolectric gives each run new app files): the
        // process-wide instances of WorkManager, the Realm store and FileProvider's paths from a run before are gone
        for (String instance : new String[] { "sDelegatedInstance", "sDefaultInstance" })
            ReflectionHelpers.setStaticField(Class.forName("androidx.work.impl.WorkManagerImpl"), instance, null);
        ReflectionHelpers.setStaticField(Class.forName("io.realm.Realm"), "sStore", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName("androidx.core.content.FileProvider"), "sCache")).clear();
        // the phone's network: it trusts the stand-in's certificate (as a CA the user added); the fixed host
        // names resolve to 127.0.0.1 through src/test/resources/hosts (-Djdk.net.hosts.file in surefire's argLine)
        System.setProperty("javax.net.ssl.trustStore", WebApiServer.KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", WebApiServer.KEYSTORE_PASSWORD);
        // as the system does at process start: create the manifest's content providers (WorkManager's initializer)
        for (ProviderInfo provider : info.providers)
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
    }

    private static void media(DataSource source) {
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Runs the jobs the job scheduler holds, as the phone's scheduler does once they are due and
     * their constraints are met: each in its JobService. Returns how many went on running there.
     */
    public static int runScheduledJobs() throws Exception {
        int running = 0;
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
            if (service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), job.getClipData(),
                    job.getClipGrantFlags(), false, job.isExpedited(), job.isUserInitiated(), null, null, null)))
                running++;
        }
        return running;
    }

    /** Zoom buttons made as the phone's framework makes them; Robolectric's own leave out their controls (robolectric.properties). */
    @Implements(ZoomButtonsController.class)
    public static class ZoomButtons {
        @RealObject
        private ZoomButtonsController mReal;

        @Implementation
        protected void __constructor__(View ownerView) {
            Shadow.invokeConstructor(ZoomButtonsController.class, mReal, ClassParameter.from(View.class, ownerView));
        }
    }
}
