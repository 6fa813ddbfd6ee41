/*
 * Returns the server configuration object that matches the current process and exposes two of its
 * sections. Each call checks the process again: the main process reads from ServerConfigLoader,
 * the remote process reads from ServerConfigManager, and any other process gets a freshly built
 * SCObject.
 */
package color.notes.note.pad.book.reminder.app.general;

import android.util.Log;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigManager;
import color.notes.note.pad.book.reminder.app.general.control.model.SCAmt;
import color.notes.note.pad.book.reminder.app.general.control.model.SCInpecId;
import color.notes.note.pad.book.reminder.app.general.control.model.SCObject;
import color.notes.note.pad.book.reminder.app.utils.SystemUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

public class ServerConfigs {
    /**
     * The checks run in order, so a process that passes the main-process test never reaches the
     * remote branch. The unknown case returns a new default object, not null.
     */
    public static SCObject serverConfig() {
        SCObject config = null;
        if (SystemUtils.isMainProcess(ApplicationEx.getInstance())) {
            if (DebugConfig.enabled) {
                Log.v("server-config", "config from process :main");
            }
            config = ServerConfigLoader.getInstance().serverConfig();
        } else if (SystemUtils.isRemoteProcess(ApplicationEx.getInstance())) {
            if (DebugConfig.enabled) {
                Log.v("server-config", "config from process :remote");
            }
            config = ServerConfigManager.getInstance().serverConfig();
        } else {
            if (DebugConfig.enabled) {
                Log.v("server-config", "config from process :unknown");
            }
            config = new SCObject();
        }
        return config;
    }


    /**
     * Each accessor resolves the whole configuration again through serverConfig() and returns just
     * one field of it.
     */
    public static SCAmt adConfig() {
        return serverConfig().ad_config;
    }

    public static SCInpecId inpecId() {
        return serverConfig().inpec_id;
    }
}
