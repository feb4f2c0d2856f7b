package app.dispatch

import app.report.ErrorReporter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ReportJobTest {

    @Test
    fun errorReporterLogsTheError() {
        DispatchRunnable(ErrorReporter(), "Upload", "failed", "timeout", 6).run()

        val log = ShadowLog.getLogsForTag("Upload").single()
        assertEquals(android.util.Log.ERROR, log.type)
        assertEquals("failed: timeout", log.msg)
    }
}
