package me.weltarix.updateapp;

import android.os.Binder;

public final class c extends Binder {

    public c(UpdateService service) {
    }
}
