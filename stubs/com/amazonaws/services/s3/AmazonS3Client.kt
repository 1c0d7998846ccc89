// Stand-in for the AWS SDK's S3 client: holds the credentials and the endpoint, which the setting
// -Dcom.rennovel.server points at the local server stand-in (stubs/server) on this machine.
package com.amazonaws.services.s3

import com.amazonaws.auth.AWSCredentials

class AmazonS3Client(val credentials: AWSCredentials) {
    var endpoint: String = (System.getProperty("com.rennovel.server") ?: "http://localhost:8808/") + "upload"
        private set

    fun setEndpoint(endpoint: String) {
        this.endpoint = endpoint
    }
}
