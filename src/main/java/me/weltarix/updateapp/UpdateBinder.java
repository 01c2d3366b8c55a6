/*
 * Binder returned to bound clients; it keeps no reference to the service and adds no methods.
 */
package me.weltarix.updateapp;

import android.os.Binder;

public final class UpdateBinder extends Binder {

    public UpdateBinder(UpdateService service) {
    }
}
