/*
 * Stands in for the maker's shared library (publib): VerNewsTool, the "what's new" dialog.
 */
package tw.com.albert.publib;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows, in one dialog, the news of every version after the stored one up to the current one,
 * then stores the current version. The stored state is a version code as text; a blank value
 * (a new install) is set to the current version without showing anything.
 */
public abstract class VerNewsTool {
    protected Context context;
    private final int newsIconResId;
    private final PubTool.IMyOInterface<Integer> currentVersion;
    private final PubTool.IMyOInterface<String> loadShownState;
    private final PubTool.IMyIInterface<String> saveShownState;

    public VerNewsTool(Context context, int newsIconResId, PubTool.IMyOInterface<Integer> currentVersion,
                       PubTool.IMyOInterface<String> loadShownState, PubTool.IMyIInterface<String> saveShownState) {
        this.context = context;
        this.newsIconResId = newsIconResId;
        this.currentVersion = currentVersion;
        this.loadShownState = loadShownState;
        this.saveShownState = saveShownState;
    }

    /** The news of one version, or "" when it has none. */
    protected abstract String onGetVersionNews(int versionCode);

    /**
     * Shows the news not yet seen, if any, and stores the current version. Returns whether a
     * dialog was shown.
     */
    public boolean showIfNeed() {
        try {
            int current = currentVersion.runAndReturn();
            String state = PubTool.GetEmptyStrIfNullOrOri(loadShownState.runAndReturn()).trim();
            int shown = state.length() == 0 ? current : Integer.parseInt(state);

            StringBuilder sb = new StringBuilder();
            for (int v = current; v > shown; v--) {
                String news = PubTool.GetEmptyStrIfNullOrOri(onGetVersionNews(v)).trim();
                if (news.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append("\n\n");
                    }
                    sb.append(context.getString(R.string.publib_version_n, v)).append('\n').append(news);
                }
            }
            saveShownState.runNoReturn(Integer.toString(current));
            if (sb.length() == 0) {
                return false;
            }
            new AlertDialog.Builder(context)
                    .setIcon(newsIconResId)
                    .setTitle(R.string.publib_whats_new)
                    .setMessage(sb.toString())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return true;
        } catch (Exception e) {
            PubTool.handleException(e);
            return false;
        }
    }
}
