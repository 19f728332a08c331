/*
 * Two one-shot LiveData channels for reload and clear requests; postValue lets callers post from
 * any thread, and the Event wrapper lets each posted signal be handled once.
 */
package app.elvaren

import androidx.lifecycle.MutableLiveData
import events.Event

class ReloadSignals {
    private val reloadSignal = MutableLiveData<Event<Any>>()

    val reload: MutableLiveData<Event<Any>>
        get() = reloadSignal

    private val clearSignal = MutableLiveData<Event<Any>>()

    val clear: MutableLiveData<Event<Any>>
        get() = clearSignal

    fun postReload() {
        reloadSignal.postValue(Event(""))
    }

    fun postClear() {
        clearSignal.postValue(Event(""))
    }
}
