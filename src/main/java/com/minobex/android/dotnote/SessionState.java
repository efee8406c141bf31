package com.minobex.android.dotnote;

import android.content.Context;
import android.text.TextUtils;

import com.minobex.android.base.BaseStore;
import com.minobex.android.dotnote.model.LibraryRow;
import com.minobex.android.dotnote.model.NoteFile;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 현재 애플리케이션의 상태를 저장하고 읽는다.
 */
public final class SessionState extends BaseStore
{
    /**
     * 노트 주석 패턴 주소
     */
    private static long annotatePatternAddress;


    private String             penSerial;
    private int                penInfoIdx;
    private int                documentDataIdx;
    private int                pageDataIdx;
    private String label;

    private int        outBoxDataIdx;
    private long                outBoxAnnotateAddress64;
    private String             outBoxOpenFilePath;
    private ViewMode           viewMode;
    private String            jsonData;

    private boolean            editMode;
    private boolean            editAble;

    /**
     * 상태(state) 생성자이다.
     * @param context
     */
    public SessionState(Context context)
    {
        super( context );

        penSerial               = getString("KEY_PEN_SERIAL");
        penInfoIdx              = getInt("KEY_PEN_INFO_IDX");
        documentDataIdx         = getInt("KEY_DOCUMENT_DATA_IDX");
        pageDataIdx             = getInt("KEY_PAGE_DATA_IDX");

        outBoxDataIdx           = getInt("KEY_OUT_BOX_DATA_IDX");
        outBoxAnnotateAddress64 = getLong("KEY_OUT_BOX_ANNOTATE_ADDRESS64", 0);

        // This field is static, so every SessionState instance shares it and the most recently
        // constructed instance overwrites it.
        annotatePatternAddress      = getLong("KEY_ANNOTATE_PATTERN_ADDRESS", 1884562930008064L);

        outBoxOpenFilePath      = getString("KEY_OUT_BOX_OPEN_FILE_PATH");
        // fromCode throws IndexOutOfBoundsException for a stored code outside 0..9; a missing key
        // reads as 0 and maps to None only if BaseStore's getInt returns 0 by default.
        viewMode                = ViewMode.fromCode(getInt("KEY_VIEW_MODE"));
        // Booleans are stored as 1 or 0, and any value other than 1 reads as false.
        editMode                = 1 == getInt("KEY_EDIT_MODE");
        editAble                = 1 == getInt("KEY_EDIT_ABLE");
        jsonData                = getString("KEY_JSON_DATA");
    }

    /**
     * 펜 인덱스를 가져온다.
     * @return 펜 인덱스
     */
    public final int getPenInfoIdx()
    {
        return penInfoIdx;
    }

    /**
     * 펜 인덱스를 설정한다.
     * @param value 설정할 펜 인덱스
     */
    public final void setPenInfoIdx(int value)
    {
        penInfoIdx    = value;
        putInt("KEY_PEN_INFO_IDX", value);
    }

    /**
     * 문서 데이터 인덱스를 설정한다.
     * @param value 문서 데이터 인덱스
     */
    public final void setDocumentDataIdx(int value)
    {
        documentDataIdx    = value;
        putInt("KEY_DOCUMENT_DATA_IDX", value);
    }

    /**
     * 문서 데이터 인덱스를 가져온다.
     * @return 문서 데이터 인덱스
     */
    public final int getDocumentDataIdx()
    {
        return documentDataIdx;
    }

    /**
     * 페이지 데이터 인덱스를 설정한다.
     * @param value 페이지 데이터 인덱스
     */
    public final void setPageDataIdx(int value)
    {
        pageDataIdx    = value;
        putInt("KEY_PAGE_DATA_IDX", value);
    }

    /**
     * The label is kept in memory only, not persisted, so it is null after a new SessionState is
     * constructed.
     */
    public final void setLabel(String label) {
        this.label      =  label;
    }

    /**
     * 페이지 데이터 인덱스를 가져온다.
     * @return 페이지 데이터 인덱스
     */
    public final int getPageDataIdx()
    {
        return pageDataIdx;
    }

    /**
     * 아웃박스 데이터 인덱스를 가져온다.
     * @return 아웃박스 데이터 인덱스
     */
    public final int getOutBoxDataIdx()
    {
        return outBoxDataIdx;
    }

    /**
     * 아웃박스 데이터 인덱스를 변경한다.
     * 아웃박스 데이터 인덱스를 업데이트한다.
     * @param value 변경될 아웃박스 데이터 인덱스
     */
    public final void setOutBoxDataIdx(int value)
    {
        outBoxDataIdx    = value;
        putInt("KEY_OUT_BOX_DATA_IDX", value);
    }

    /**
     * 아웃박스에서 열린 데이터 파일 경로를 설정한다.
     * @param value 파일 경로
     */
    public final void setOutBoxOpenFilePath(String value)
    {
        outBoxOpenFilePath    = value;
        putString("KEY_OUT_BOX_OPEN_FILE_PATH", value);
    }

    /**
     * 현재 열려 있는 데이터 파일 경로를 반환한다.
     * @return 데이터 파일 경로 반환
     */
    public final String getOutBoxOpenFilePath()
    {
        return outBoxOpenFilePath;
    }

    /**
     * 현재 열람 상태를 설정한다. null 이면 저장된 값을 삭제한다.
     * @param mode 열람 상태
     */
    public final void setViewMode(ViewMode mode)
    {
        // A null mode removes the stored value but leaves the in-memory viewMode as it was.
        if ( null==mode ) { remove("KEY_VIEW_MODE");  return; }

        viewMode    = mode;
        putInt("KEY_VIEW_MODE", mode.toCode());
    }

    /**
     * 노트 파일의 종류에 맞는 열람 상태를 설정한다.
     * @param file 노트 파일
     */
    public final void setViewModeFor(NoteFile file)
    {
        // Other file types leave the view mode unchanged.
        switch (file.kind) {
            case Normal:         setViewMode(ViewMode.Document);               break;
            case Backup:         setViewMode(ViewMode.DocumentBackup);         break;
            case Annotate:       setViewMode(ViewMode.DocumentAnnotate);       break;
            case AnnotateBackup: setViewMode(ViewMode.DocumentAnnotateBackup); break;
            default:                                                           break;
        }
    }

    /**
     * 현재 열람 상태를 반환한다.
     * @return 현재 열람 상태 반환
     */
    public final ViewMode getViewMode()
    {
        return viewMode;
    }

    /**
     * json 문자열을 저장한다.
     * @param  jsonData 저장할 json 문자열
     */
    public final void setJsonData(String jsonData)
    {
        this.jsonData    = jsonData;
        putString("KEY_JSON_DATA", jsonData);
    }

    /**
     * 저장된 json 파일에서 rows별 정보 반환
     * @return rows별 정보 반환
     */
    public final ArrayList parseJsonData() throws JSONException {
        // Returns null, not an empty list, when no JSON has been stored.
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }

        JSONObject json = new JSONObject(jsonData);

        return LibraryRow.parseRows(json);

    }

    /**
     * 편집 모드를 설정한다.
     * @param b
     */
    public final void setEditMode(boolean b)
    {
        editMode    = b;
        putInt("KEY_EDIT_MODE", b?1:0);
    }

    /**
     * 편집 모드 여부를 반환한다.
     * @return 편집 모드 여부 반환
     */
    public final boolean isEditMode()
    {
        return editMode;
    }

    /**
     * 편집 가능 여부를 반환한다.
     * @return 가능 여부 반환
     */
    public final boolean isEditAble(){
        return editAble;
    }

    /**
     * There is no way to clear editAble here except reset().
     */
    public final void markEditable() {
        this.editAble      =  true;
        putInt("KEY_EDIT_ABLE", 1);
    }

    /**
     * 아웃박스의 주석 주소를 설정한다.
     * @param value 주석 주소
     */
    public final void setOutBoxAnnotateAddress64(long value)
    {
        outBoxAnnotateAddress64    = value;
        putLong("KEY_OUT_BOX_ANNOTATE_ADDRESS64", value);
    }

    /**
     * 아웃박스의 주석 주소를 반환한다.
     * @return 주석 주소 반환
     */
    public final long getOutBoxAnnotateAddress64()
    {
        return outBoxAnnotateAddress64;
    }

    /**
     * 노트 주석 패턴 주소를 반환한다.
     * @return
     */
    public static long getAnnotatePatternAddress()
    {
        return annotatePatternAddress;
    }

    public final void setAnnotatePatternAddress(long address64)
    {
        // Updates the static field, so every SessionState sees the new address.
        annotatePatternAddress  = address64;
        putLong("KEY_ANNOTATE_PATTERN_ADDRESS", annotatePatternAddress);
    }

    public final void reset(){
        // Clears the persisted store first, then resets the fields in memory. The pattern address
        // is written back so that it survives the reset.
        super.clear();

        this.penSerial   =  "";
        this.jsonData    =  "";
        this.outBoxOpenFilePath   =  "";
        this.penInfoIdx  =  0;
        this.documentDataIdx   =  0;
        this.pageDataIdx   =  0;
        this.outBoxDataIdx   =  0;
        // outBoxAnnotateAddress64 and label are not reset here and keep their old in-memory
        // values.
        this.viewMode   =  ViewMode.None;
        this.editMode   =  false;
        this.editAble   =  false;

        setAnnotatePatternAddress(annotatePatternAddress);
    }

    public final String getLabel(){
        return label;
    }
}
