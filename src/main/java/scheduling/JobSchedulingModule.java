/*
 * Supplies the job scheduler object by passing the app configuration to c_2.f.
 */
package scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2;

import data.AppData;

public abstract class JobSchedulingModule {
    static c_2 provideJobScheduler(AppData config) {
        return c_2.f(config);
    }

}
