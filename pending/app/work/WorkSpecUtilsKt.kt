package app.work

import model.WorkSpec

/**
 * Returns the same workSpec instance it receives.
 */
fun checkWorkSpec(schedulers: List<*>, workSpec: WorkSpec): WorkSpec {
    return workSpec
}
