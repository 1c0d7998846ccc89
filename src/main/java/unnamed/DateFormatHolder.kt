package unnamed

import java.util.Date

/** The clock that the app takes dates from. */
object DateFormatHolder {
    var dateProvider: DateSource = CurrentDateProvider()
}

interface DateSource {
    fun currentDate(): Date
}

/** The device clock. */
class CurrentDateProvider : DateSource {
    override fun currentDate(): Date = Date()
}
