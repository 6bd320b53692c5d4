// Stand-in for the X5 (TBS) SDK's ConsoleMessage: the text of an android.webkit console message.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
    String message();
}
