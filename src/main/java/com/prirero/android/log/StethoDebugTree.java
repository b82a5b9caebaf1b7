/*
 * Extends Timber's debug tree so that each log call, after going to logcat as usual, is also sent
 * as a console message to any Chrome DevTools peers connected through Stetho. Android priorities
 * are mapped to console levels, and the console text is the tag and message joined by a colon; the
 * throwable is not included.
 */
package com.prirero.android.log;

import com.facebook.stetho.inspector.console.ConsolePeerManager;
import com.facebook.stetho.inspector.helper.ChromePeerManager;
import com.facebook.stetho.inspector.protocol.module.Console;

import timber.log.Timber;

public class StethoDebugTree extends Timber.DebugTree {
  @Override protected void log(int priority, String tag, String message, Throwable t) {
    super.log(priority, tag, message, t);

    // Skips the level mapping when Stetho's console peer manager does not exist yet.
    if (ConsolePeerManager.getInstanceOrNull() == null) {
      return;
    }

    Console.MessageLevel level;
    // VERBOSE and DEBUG become DEBUG, INFO becomes LOG, WARN becomes WARNING, ERROR and ASSERT
    // become ERROR; any other priority falls back to LOG.
    switch (priority) {
      case android.util.Log.VERBOSE:
      case android.util.Log.DEBUG:
        level = Console.MessageLevel.DEBUG;
        break;
      case android.util.Log.INFO:
        level = Console.MessageLevel.LOG;
        break;
      case android.util.Log.WARN:
        level = Console.MessageLevel.WARNING;
        break;
      case android.util.Log.ERROR:
      case android.util.Log.ASSERT:
        level = Console.MessageLevel.ERROR;
        break;
      default:
        level = Console.MessageLevel.LOG;
        break;
    }

    CLogCustom.writeToConsole(
        level,
        Console.MessageSource.OTHER,
        tag + ": " + message
    );
  }

  private static class CLogCustom {
    static void writeToConsole(ChromePeerManager peerManager, Console.MessageLevel level,
        Console.MessageSource source,
        String text) {
      Console.ConsoleMessage message = new Console.ConsoleMessage();
      message.source = source;
      message.level = level;
      message.text = text;

      Console.MessageAddedRequest request = new Console.MessageAddedRequest();
      request.message = message;
      // Sends a Console.messageAdded notification carrying the message to every connected peer.
      peerManager.sendNotificationToPeers("Console.messageAdded", request);
    }

    /**
     * Print a console message to connected peers.
     * <p/>
     * If no peers are currently connected, this is a no-op.
     *
     * @param level   Message priority.
     * @param source  Message source.
     * @param message Message content.
     */
    static void writeToConsole(Console.MessageLevel level, Console.MessageSource source,
        String message) {
      // The manager is fetched again here, so it returns quietly if it is null at this moment.
      ConsolePeerManager peerManager = ConsolePeerManager.getInstanceOrNull();
      if (peerManager == null) {
        return;
      }
      writeToConsole(peerManager, level, source, message);
    }
  }
}
