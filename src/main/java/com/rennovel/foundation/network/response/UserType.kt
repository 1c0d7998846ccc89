/*
 * Account kinds a user can have, with lower-case constant names.
 */
package com.rennovel.foundation.network.response

enum class UserType { guest, free, member }
