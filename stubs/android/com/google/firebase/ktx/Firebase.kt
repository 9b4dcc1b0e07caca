// Stand-in for Firebase's com.google.firebase.ktx.Firebase: the receiver object that the Kotlin
// extensions (here only Firebase.dynamicLinks) hang from.
package com.google.firebase.ktx

object Firebase
