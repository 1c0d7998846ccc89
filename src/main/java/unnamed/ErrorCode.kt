/*
 * Maps numeric server error codes to enum constants and turns each one into a user-facing message
 * from Android string resources. Each constant carries its code in value. localizedString gives
 * most constants a dedicated string, lets some pairs share one string, and formats a generic
 * numbered message with value for the rest.
 */
package unnamed

import android.content.Context

/**
 * The codes have gaps and are not grouped by meaning. value is the only link to the number, and no
 * two constants here share a code.
 */
enum class ErrorCode(val value: Int) {
    IllegalArgument(3),

    TextCodeNotRequested(4), InvalidTextCode(5), RequestTooFrequent(6), InvalidCredential(7), AccountExist(9),
    InvitationRequired(10), InvalidRefreshToken(13), LoginElsewhere(14), NotSupported(15), NoCloudSpaceFeature(16),
    CloudSpaceExpired(17), CloudSpaceStorageNotEnough(18), LinkNotDetected(30), RestrictedUsage(31),
    UnsupportedLink(32), NoAudioDetected(33), LoginAccountCountLimit(44),

    FailToSendTextCode(1009), InvalidAccount(1011), AccountDeleted2(1012), MissingProfile(1013), FailToCreateVideo(1029),
    /**
     * Unknown has no branch in localizedString, so it falls through to the numbered fallback
     * message.
     */
    Unknown(1032), FailToFetchWxToken(1033), FailToFetchWxInfo(1034), FailToBindWx(1036), NotEligibleBeta(1039),

    AccountDeleted(1077), MerchandiseNotFound(1078), BenefitNotFound(1079), OrderNotFound(1080),
    BindAccountExists(1082), BindMobileNumberBound(1083), ReferralCodeInvalid(1084), ReferralCodeExpired(1085),
    /**
     * This constant also has no branch, so it gets the placeholder string formatted with 1132,
     * just as Unknown gets 1032. Because of the else, any new constant added without a branch gets
     * that generic message and no compile error.
     */
    AutoRenewableSubscriptionExistsOnAnotherAccount(1132);

    /**
     * Resolves text through context.getString, so the message follows the locale of the given
     * context; the else is what makes this when exhaustive.
     */
    fun localizedString(context: Context): String =
        when (this) {
            IllegalArgument -> context.getString(R.string.op_quick_edit_illegal_argument)
            TextCodeNotRequested -> context.getString(R.string.op_quick_edit_text_code_not_requested)
            InvalidTextCode -> context.getString(R.string.op_quick_edit_invalid_text_code)
            RequestTooFrequent -> context.getString(R.string.op_quick_edit_request_too_frequent)
            InvalidCredential -> context.getString(R.string.op_quick_edit_invalid_credential)
            AccountExist -> context.getString(R.string.op_quick_edit_account_exist)
            InvitationRequired -> context.getString(R.string.op_quick_edit_invitation_required)
            InvalidRefreshToken -> context.getString(R.string.op_quick_edit_invalid_refresh_token)
            LoginElsewhere -> context.getString(R.string.op_quick_edit_login_elsewhere)
            NotSupported -> context.getString(R.string.op_quick_edit_not_supported)
            NoCloudSpaceFeature -> context.getString(R.string.op_quick_edit_no_cloud_space_feature)
            CloudSpaceExpired -> context.getString(R.string.op_quick_edit_cloud_space_expired)
            CloudSpaceStorageNotEnough -> context.getString(R.string.op_quick_edit_cloud_space_storage_not_enough)
            LoginAccountCountLimit -> context.getString(R.string.op_quick_edit_login_account_count_limit)
            LinkNotDetected -> context.getString(R.string.op_quick_edit_link_not_detected)
            RestrictedUsage -> context.getString(R.string.op_quick_edit_restricted_usage)
            UnsupportedLink -> context.getString(R.string.op_quick_edit_unsupported_link)
            NoAudioDetected -> context.getString(R.string.op_quick_edit_no_audio_detected)

            FailToSendTextCode -> context.getString(R.string.op_quick_edit_fail_to_send_text_code)
            // Two distinct codes, 1011 and 1013, show the same invalid-account message.
            InvalidAccount, MissingProfile -> context.getString(R.string.op_quick_edit_invalid_account)
            // AccountDeleted (1077) and AccountDeleted2 (1012) likewise share one message.
            AccountDeleted, AccountDeleted2 -> context.getString(R.string.op_quick_edit_account_deleted)
            FailToFetchWxToken -> context.getString(R.string.op_quick_edit_fail_to_fetch_wx_token)
            FailToFetchWxInfo -> context.getString(R.string.op_quick_edit_fail_to_fetch_wx_info)
            FailToBindWx -> context.getString(R.string.op_quick_edit_fail_to_bind_wx)
            FailToCreateVideo -> context.getString(R.string.op_quick_edit_fail_to_create_video)

            NotEligibleBeta -> context.getString(R.string.op_quick_edit_not_eligible_beta)

            // From here on the strings come from the op_error_ group rather than op_quick_edit_.
            MerchandiseNotFound -> context.getString(R.string.op_error_merchandise_not_found)
            BenefitNotFound -> context.getString(R.string.op_error_benefit_not_found)
            OrderNotFound -> context.getString(R.string.op_error_order_not_found)
            BindAccountExists -> context.getString(R.string.op_error_bind_account_exists)
            BindMobileNumberBound -> context.getString(R.string.op_error_bind_mobile_number_bound)
            ReferralCodeInvalid -> context.getString(R.string.op_error_referral_code_invalid)
            ReferralCodeExpired -> context.getString(R.string.op_error_referral_code_expired)

            else -> context.getString(
                R.string.op_quick_edit_operation_failed_with_error_code_placeholder,
                value,
            )
        }
}
