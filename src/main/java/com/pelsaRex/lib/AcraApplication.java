package com.pelsaRex.lib;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_FORM_KEY")
public class AcraApplication extends Application {
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // Runs after ACRA.init, so reporting is set up before base initialisation.
        super.onCreate();
    }
}
