// Stand-in for Play services' FirebaseInstanceId, whose token service can't run here: each
// FirebaseApp gets one token, made on first use and kept for the process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class FirebaseInstanceId private constructor(private val app: FirebaseApp) {

    /**
     * A completed task with this app's token.
     */
    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(tokens.getOrPut(app.name) { UUID.randomUUID().toString() }))

    companion object {
        private val tokens = ConcurrentHashMap<String, String>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseInstanceId = FirebaseInstanceId(app)
    }
}
