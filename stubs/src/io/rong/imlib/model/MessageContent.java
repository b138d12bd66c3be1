// Stand-in for the RongIM IMLib SDK (not available here): common supertype of every message body kept in the process.
package io.rong.imlib.model;

public abstract class MessageContent {
}
