package com.rennotec

import com.google.firebase.iid.FirebaseInstanceIdService

/**
 * Adds nothing to its base class. New tokens reach RennotecFirebaseMessagingService.onNewToken.
 */
class RennotecFirebasesInstanceIDService: FirebaseInstanceIdService()
