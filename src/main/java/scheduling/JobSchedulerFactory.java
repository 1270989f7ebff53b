/*
 * Factory that obtains AppData from its provider and turns it into the c_2 produced by
 * JobSchedulingModule, rejecting a null result.
 */
package scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2;

import data.AppData;
import inject.Factory;
import inject.Preconditions;

import javax.inject.Provider;

public final class JobSchedulerFactory implements Factory<c_2> {
    private final Provider<AppData> jobInfoProvider;

    public JobSchedulerFactory(Provider<AppData> jobInfoProvider) {
        this.jobInfoProvider = jobInfoProvider;
    }

    /**
     * The module result is guarded by checkNotNull, so a null is not handed on as if it were a
     * valid value.
     */
    public static c_2 provideJobScheduler(AppData config) {
        return Preconditions.checkNotNull(
                JobSchedulingModule.provideJobScheduler(config),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static JobSchedulerFactory create(Provider<AppData> jobInfoProvider) {
        return new JobSchedulerFactory(jobInfoProvider);
    }

    @Override
    public c_2 get() {
        return provideJobScheduler(jobInfoProvider.get());
    }
}
