// Stand-in for Play services' InstanceIdResult (see FirebaseInstanceId beside it).
package com.google.firebase.iid

class InstanceIdResult(val token: String)
