package com.ralnevio.facesdk.api;

/**
 * A message of the face-processing core about the current frame. The controller picks the
 * constant by the core's code, so the constants keep this order; value is that code, which equals
 * the ordinal.
 */
public enum FaceMessage {
    eFL_Message_None,
    eFL_Message_FitFaceIntoOval,
    eFL_Message_LookStraight,
    eFL_Message_MoveCloser,
    eFL_Message_MoveAway,
    eFL_Message_HoldStill,
    eFL_Message_OnlyOneFace,
    eFL_Message_FollowTheArrow,
    eFL_Message_lowBrightness,
    eFL_Message_RemoveOcclusion,
    eFL_Message_TurnUp,
    eFL_Message_TurnDown,
    eFL_Message_TurnLeft,
    eFL_Message_TurnRight,
    eFL_Message_Value;

    public final int value = ordinal();
}
