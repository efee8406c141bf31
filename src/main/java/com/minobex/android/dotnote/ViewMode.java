/*
 * Viewing states of the note screen, mapped to fixed integer codes that are stored and read back;
 * the codes differ from ordinals, so both switches must stay in step.
 */
package com.minobex.android.dotnote;

/**
 * 열람 상태
 */
public enum ViewMode {
    None
    ,Document
    ,DocumentBackup
    ,DocumentAnnotate
    ,DocumentAnnotateBackup
    ,TempPages
    ,OutBoxToday
    ,OutBoxRecent30
    ,OutBoxRecent7
    ,OutBoxOld
    ;

    /**
     * 정수로부터 열거체를 구성한다.
     *
     * @param value 열람 상태 정수 값
     * @return 열람 상태 열거체 반환
     */
    public static ViewMode fromCode(int value) {
        ViewMode result    = null;
        // Codes are not ordinals: 3 is TempPages, and 8 is DocumentAnnotate though it is declared
        // fourth; any code outside 0 to 9 throws IndexOutOfBoundsException.
        switch (value) {
            case 0: result    =  None;   break;
            case 1: result    =  Document;   break;
            case 2: result    =  DocumentBackup;    break;
            case 3: result    =  TempPages;    break;
            case 4: result    =  OutBoxToday;    break;
            case 5: result    =  OutBoxRecent7;    break;
            case 6: result    =  OutBoxRecent30;    break;
            case 7: result    =  OutBoxOld;    break;
            case 8: result    =  DocumentAnnotate;    break;
            case 9: result    =  DocumentAnnotateBackup;    break;
            default:              throw new IndexOutOfBoundsException();
        }
        return result;
    }

    /**
     * 열거체를 정수로 변환하여 반환한다.
     *
     * @return 정수 값 반환
     */
    public final int toCode() {
        // Inverse of fromCode, so each constant round-trips, e.g. OutBoxRecent7 gives 5 and 5
        // gives back OutBoxRecent7; a new constant without a case here falls to default and is
        // stored as None.
        switch (this) {
            case None:      return 0;
            case Document:  return 1;
            case DocumentBackup:  return 2;
            case TempPages: return 3;
            case OutBoxToday: return 4;
            case OutBoxRecent30: return 6;
            case OutBoxRecent7: return 5;
            case OutBoxOld: return 7;
            case DocumentAnnotate: return 8;
            case DocumentAnnotateBackup: return 9;
            default:        return 0;
        }
    }
}
