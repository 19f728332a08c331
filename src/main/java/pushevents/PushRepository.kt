package pushevents

import androidx.lifecycle.MutableLiveData
import events.Event

/**
 * Events the push service posts for the screens: a notification's message, url and lead id.
 */
class PushRepository {
    private val notificationEvent = MutableLiveData<Event<Triple<String?, String?, String?>>>()

    fun getNotificationEvent(): MutableLiveData<Event<Triple<String?, String?, String?>>> = notificationEvent
}
