/* Stand-in for the AWS SDK's credentials interface (aws-java-sdk-core); see AmazonTranslateClient. */
package com.amazonaws.auth;

public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
