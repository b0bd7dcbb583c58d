package com.priratra.chengziqipao

/** Where the authorization-code entry stands; the ads start only once a code is [CodeEntryAccepted]. */
interface CodeEntryState

object CodeEntryAccepted : CodeEntryState
