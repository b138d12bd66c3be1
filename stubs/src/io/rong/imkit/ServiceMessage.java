// Stand-in for the app's service notice message type of its RongIM IMKit module (not available here): the server's
// notice that a change-of-doctor request was accepted. The app only tests for the type.
package io.rong.imkit;

import io.rong.imlib.model.MessageContent;

public class ServiceMessage extends MessageContent {
}
