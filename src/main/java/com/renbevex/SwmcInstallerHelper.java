package com.renbevex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists installed non-system packages one at a time and describes each as a ComponentInfo.
 */
public class SwmcInstallerHelper {

    public static final String LOG_TAG = "SwmcInstallerHelper";

    private ArrayList<String> installedPackages = null;

    private final Context context;

    public SwmcInstallerHelper(Context context) {
        Log.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>>>>> ctor of SwmcInstallerHelper <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        this.context = context;
    }

    /**
     * Returns the package name of the next installed non-system component.
     * A value of -1 in iter[0] starts a new iteration; at the end of the list
     * iter[0] is reset to -1 and null is returned.
     *
     * @return package name, or null at the end of the list
     */
    public String getNextComponent(int[] iter) {
        // a new iteration loop starts when iter[0] is -1
        if (iter[0] == -1) {
            installedPackages = getInstalledPackages();
            iter[0] = 0;
        }

        // The caller must start with iter[0] = -1, because the list is loaded only then. An empty
        // list or an index at the end ends the iteration and drops the list, so the next start
        // reloads it.
        if ((installedPackages.size() == 0) || (installedPackages.size() == iter[0])) {
            // reset the iterator field
            iter[0] = -1;
            installedPackages = null;
            return null;
        }

        // The post-increment returns the current entry and advances the caller's index in place.
        return installedPackages.get(iter[0]++);
    }

    /**
     * Builds the component info of the given package.
     *
     * @param packageName
     * @return ComponentInfo, or null if the package was not found
     */
    public ComponentInfo getComponentAttribute(String packageName) {
        ComponentInfo componentInfo = new ComponentInfo();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);

            componentInfo.id = pi.packageName;
            componentInfo.name = pm.getApplicationLabel(ai).toString();
            componentInfo.version = pi.versionName+ '.' + pi.versionCode;
            componentInfo.installedPathName = ai.publicSourceDir;

            CharSequence cs = ai.loadDescription(pm);
            componentInfo.description = (cs == null) ? null : cs.toString();
            componentInfo.partNumber = "Automotive";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "" + packageName + " was not found: " + e.getLocalizedMessage());
            // Null tells the caller that the package was not found.
            componentInfo = null;
        }
        return componentInfo;
    }

    /**
     * Collects the package names of all installed non-system applications.
     */
    protected ArrayList<String> getInstalledPackages() {
        // This replaces the shared list, so calling it during an iteration restarts the data that
        // getNextComponent walks.
        installedPackages = new ArrayList<>(10);
        PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> la = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo info : la) {
            // Packages with FLAG_SYSTEM are skipped, including updated system apps, which keep
            // that flag.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                installedPackages.add(info.packageName);
            }
        }
        return installedPackages;
    }
}
