/*
 * Declares the abstract base for decoded protocol frames, together with the shared constants for
 * the binary framing. Each concrete subclass reports one of the CCommand values through type(), so
 * callers can switch on that number instead of testing classes. The static default instances are
 * created once, when the class loads, and can be handed out wherever a frame with no fields is
 * needed.
 */
package im.net.frame;

public abstract class Frame {
  /**
   * Internal frame kinds returned by type(). They run without gaps from 0 to 11, and CCommandMax
   * is one past the last, so it can serve as an upper bound or an array length.
   */
  public static final int CCommandException = 1;
  public static final int CCommandUnknown = 0;
  public static final int CCommandLogin = 2;
  public static final int CCommandLoginAck = 3;

  public static final int CCommandMessage = 4;
  public static final int CCommandMessageAck = 5;

  public static final int CCommandCheckLive = 6;
  public static final int CCommandCheckLiveAck = 7;

  public static final int CCommandLogout = 8;
  public static final int CCommandLogoutAck = 9;

  public static final int CCommandFile = 10;
  public static final int CCommandFileAck = 11;

  public static final int CCommandMax = 12;



  /**
   * A binary message starts with a 2-byte magic and then a 4-byte length, so header properties
   * begin at offset 2 + 4 = 6. The minimum size adds 6 more bytes, giving 12 in all.
   */
  public static final int cBinMsgMagicSize = 2;
  public static final int cBinMsgLengthSize = 4;
  public static final int cBinMsgHeaderPropChecksumOffset = cBinMsgMagicSize + cBinMsgLengthSize;
  public static final int cBinMsgMinSize = cBinMsgMagicSize + cBinMsgLengthSize + 6;
  /**
   * Upper bound of 4096 * 1024 = 4,194,304 bytes for one message.
   */
  public static final int cBinMsgMaxSize = 4096 * 1024;

  public static final short cBinMsgMagicCode = (short)0xFAFB;
  public static final short cBinMsgMagicKeepLiveCode = (short)0xFAFF;

  /**
   * Wire command codes, kept apart from the CCommand kinds above; for example, CommandCodeLogin is
   * 101 while CCommandLogin is 2.
   */
  public static final short CommandCodeEmpty = 0;

  public static final short CommandCodeLogin = (short)101;
  public static final short CommandCodeLoginAck = (short)102;

  public static final short CommandCodeCheckLive = (short)103;
  public static final short CommandCodeCheckLiveAck = (short)104;

  public static final short CommandCodeLogout = (short)105;
  public static final short CommandCodeLogoutAck = (short)106;

  public static final short CommandCodeMessage = (short)201;
  public static final short CommandCodeMessageAck = (short)202;

  public static final short CommandCodeFile = (short)203;
  public static final short CommandCodeFileAck = (short)204;



  /**
   * None of these subclasses has fields, so one static instance of each can be shared by every
   * caller.
   */
  public static final Frame IMDefaultUnknownCommand = new FrameUnknown();

  public static final Frame IMDefaultExceptionCommand = new FrameException();

  public static final Frame IMDefaultCheckLiveCommand = new FrameCheckLive();
  public static final Frame IMDefaultCheckLiveAckCommand = new FrameCheckLive();

  public static final Frame IMDefaultLogoutCommand = new FrameLogout();
  public static final Frame IMDefaultLogoutAckCommand = new FrameLogoutAck();

  public abstract int type();
}
