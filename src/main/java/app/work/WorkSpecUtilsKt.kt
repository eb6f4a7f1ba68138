/*
 * Returns the given WorkSpec unchanged; the scheduler list has no effect on the result.
 */
package app.work

import androidx.work.impl.model.WorkSpec

fun checkWorkSpec(schedulers: List<*>, workSpec: WorkSpec): WorkSpec {
    return workSpec
}
