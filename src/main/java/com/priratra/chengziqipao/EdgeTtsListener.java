/*
 * Collects synthesized speech audio for one request over an OkHttp WebSocket. On open it sends a
 * speech.config message and then an SSML message carrying the text. Binary frames whose text
 * header names the audio path have their payload appended to audioStream. The latch is counted
 * down on a turn.end text frame, on close and on failure, so a thread waiting on it resumes
 * whatever the outcome. A normal run counts down on turn.end and again on close.
 */
package com.priratra.chengziqipao;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public final class EdgeTtsListener extends WebSocketListener {

    /**
     * Receives only the audio bytes after each frame header, in arrival order.
     */
    public final ByteArrayOutputStream audioStream;
    public final CountDownLatch latch;
    public final String text;

    public EdgeTtsListener(String str, ByteArrayOutputStream byteArrayOutputStream, CountDownLatch countDownLatch) {
        this.text = str;
        this.audioStream = byteArrayOutputStream;
        this.latch = countDownLatch;
    }

    @Override // okhttp3.WebSocketListener
    public final void onClosed(WebSocket webSocket, int i, String str) {
        this.latch.countDown();
    }

    @Override // okhttp3.WebSocketListener
    public final void onFailure(WebSocket webSocket, Throwable th, Response response) {
        this.latch.countDown();
    }

    @Override // okhttp3.WebSocketListener
    public final void onMessage(WebSocket webSocket, ByteString byteString) {
        byte[] byteArray = byteString.toByteArray();
        // Frames of two bytes or fewer cannot hold a header length and are ignored.
        if (byteArray.length > 2) {
            // The first two bytes hold the big-endian length of the text header
            int i2 = ((byteArray[1] & 255) | ((byteArray[0] & 255) << 8)) + 2;
            // For the first bytes 0x00 0x05, the header is 5 bytes long and occupies indexes 2 to
            // 6, and the audio starts at index 7. A frame no longer than that carries no audio and
            // is skipped.
            if (byteArray.length > i2) {
                String str = new String(byteArray, 2, i2 - 2, java.nio.charset.StandardCharsets.UTF_8);
                // Both header spellings, with and without a space after the colon, are accepted.
                if (str.contains("Path:audio") || str.contains("Path: audio")) {
                    int length = byteArray.length - i2;
                    this.audioStream.write(byteArray, i2, length);
                }
            }
        }
    }

    @Override // okhttp3.WebSocketListener
    public final void onOpen(WebSocket webSocket, Response response) {
        // Requests 24 kHz mono MP3 output with boundary metadata off. This config message has to
        // go before the SSML message below.
        webSocket.send("X-Timestamp:" + TtsPlayer.timestamp() + "\r\nContent-Type:application/json; charset=utf-8\r\nPath:speech.config\r\n\r\n{\"context\":{\"synthesis\":{\"audio\":{\"metadataoptions\":{\"sentenceBoundaryEnabled\":\"false\",\"wordBoundaryEnabled\":\"false\"},\"outputFormat\":\"audio-24khz-48kbitrate-mono-mp3\"}}}}");
        // The request ID is a random UUID with its dashes removed.
        String replace = UUID.randomUUID().toString().replace("-", "");
        StringBuilder sb = new StringBuilder("X-RequestId:");
        sb.append(replace);
        sb.append("\r\nContent-Type:application/ssml+xml\r\nX-Timestamp:");
        sb.append(TtsPlayer.timestamp());
        sb.append("Z\r\nPath:ssml\r\n\r\n");
        // The text is inserted as is, so the caller must supply complete SSML.
        sb.append(this.text);
        webSocket.send(sb.toString());
    }

    @Override // okhttp3.WebSocketListener
    public final void onMessage(WebSocket webSocket, String str) {
        if (str.contains("Path:turn.end") || str.contains("Path: turn.end")) {
            // Closes with the normal-closure code 1000 once synthesis reports the end of the turn.
            webSocket.close(1000, "Done");
            this.latch.countDown();
        }
    }
}
