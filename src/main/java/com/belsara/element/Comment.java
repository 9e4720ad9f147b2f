/*
 * Serializable record of one comment with the author's id, face, nickname and creation text and an
 * order type; imglist has no default and stays null until assigned.
 */
package com.belsara.element;

import java.util.List;

public class Comment extends BaseModel{

    public String content = "";
    public Long userId = 0L;
    public String userFace = "";
    public String userNickname = "";
    public String created = "";

    public String orderType = "";
    public String orderTypeName = "";

    public List<String> imglist;
}
