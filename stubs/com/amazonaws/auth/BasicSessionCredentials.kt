// Stand-in for the AWS SDK's temporary (session) credentials.
package com.amazonaws.auth

interface AWSCredentials {
    val awsAccessKeyId: String
    val awsSecretKey: String
}

class BasicSessionCredentials(
    override val awsAccessKeyId: String,
    override val awsSecretKey: String,
    val sessionToken: String?,
) : AWSCredentials
