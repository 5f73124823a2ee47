/*
 * Sends bytes already filled into a buffer as a request body, reporting the wrapped body's content
 * type.
 */
package com.vungle.ads.internal.network

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink

class GzipRequestBody(private val requestBody: RequestBody, private val output: Buffer) :
    RequestBody() {

    override fun contentLength(): Long {
        return output.size
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        // snapshot reads without consuming the buffer, so writeTo can run more than once.
        sink.write(output.snapshot())
    }
}
