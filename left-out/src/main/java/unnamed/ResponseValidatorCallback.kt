/*
 * Handles a report-validation response. When the response has no error, carries a JSON body, and
 * that body's success is true, each report id in validReports is sent through ReportSender in list
 * order. Type 0 also checks CrashGuard first and reports unexpected throwables to it; other types
 * skip both steps.
 */
package unnamed

import org.json.JSONException

class ResponseValidatorCallback(
    val type: Int,
    val validReports: MutableList<ValidReport>
) : ResponseCallback {

    /**
     * A missing or non-boolean success field makes getBoolean throw JSONException. Both branches
     * swallow it, so nothing is sent.
     */
    override fun onResponse(response: Response) {
        when (this.type) {
            0 -> {
                if (CrashGuard.isCrashing(Validator::class.java)) {
                    return
                }
                try {
                    val result = response.error
                    if (result != null) {
                        return
                    }
                    val st = response.jsonObject
                    if (st == null) {
                        return
                    }
                    if (st.getBoolean("success")) {
                        // A throw partway through stops the loop, and ids earlier in the list have
                        // already been sent.
                        for (report in this.validReports) {
                            ReportSender.send(report.id)
                        }
                        return
                    }
                    return
                } catch (e: JSONException) {
                    return
                } catch (e: Throwable) {
                    CrashGuard.handleThrowable(Validator::class.java, e)
                    return
                }
            }
            else -> {
                // Unlike type 0, throwables other than JSONException, including any from
                // ReportSender.send, propagate out of this method.
                try {
                    val result = response.error
                    if (result == null) {
                        val st = response.jsonObject
                        if (st == null) {
                            return
                        }
                        if (st.getBoolean("success")) {
                            for (report in this.validReports) {
                                ReportSender.send(report.id)
                            }
                            return
                        }
                        return
                    }
                    return
                } catch (e: JSONException) {
                    return
                }
            }
        }
    }
}
