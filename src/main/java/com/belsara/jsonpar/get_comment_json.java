/*
 * Converts a reply's "result" array into Comment objects, copying user and order fields and
 * gathering up to four picture URLs into each comment's image list. A null reply yields an empty
 * list, and a code other than 1 yields null.
 */
package com.belsara.jsonpar;

import android.text.TextUtils;

import com.belsara.element.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_comment_json {
	public static List<Comment> GetFromJson(JSONObject jsonObject) throws JSONException {
		List<Comment> _list = new ArrayList<Comment>();
		 if (jsonObject != null) {
			int code = jsonObject.getInt("code");
			if (code == 1) {
				JSONArray array = jsonObject.optJSONArray("result");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject zt = array.getJSONObject(i);
					Comment _dingdan = new Comment();
					
					_dingdan.userNickname=zt.getString("nickname");
					_dingdan.userFace=zt.getString("avatar");
					_dingdan.content=zt.getString("content");
					_dingdan.orderType=zt.getString("ordertype");
					// orderTypeName uses optString, so a missing key gives an empty string instead
					// of throwing like the neighbouring fields.
					_dingdan.orderTypeName=zt.optString("orderTypeName");
					_dingdan.created=zt.getString("created");
					
					_dingdan.imglist=new ArrayList<String>();
					
					// All four pic keys must exist, and empty ones are dropped by
					// TextUtils.isEmpty. With pic1 "a.jpg", pic2 "" and pic3 "c.jpg", the list is
					// [a.jpg, c.jpg], so positions shift down.
					String pic1=zt.getString("pic1");
					String pic2=zt.getString("pic2");
					String pic3=zt.getString("pic3");
					String pic4=zt.getString("pic4");
					if(!TextUtils.isEmpty(pic1))
					{
						_dingdan.imglist.add(pic1);
					}
					if(!TextUtils.isEmpty(pic2))
					{
						_dingdan.imglist.add(pic2);
					}
					if(!TextUtils.isEmpty(pic3))
					{
						_dingdan.imglist.add(pic3);
					}
					if(!TextUtils.isEmpty(pic4))
					{
						_dingdan.imglist.add(pic4);
					}
					
					_list.add(_dingdan);
				}
			}else {
				_list = null;
			}
		}
		return _list;
	}
}
