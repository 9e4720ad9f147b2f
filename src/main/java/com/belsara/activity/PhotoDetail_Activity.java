/*
 * Shows a grid of photos already uploaded for the record named by the "childid" intent extra.
 * onCreate binds the adapter to the empty images list, and getdata sends an OkGo GET with type,
 * userid and childid while a loading dialog is shown. The response body is parsed by
 * get_photodetail_json into a list of image strings, which replaces images and goes to the
 * adapter. Tapping a cell opens the big-picture viewer with all the images and the tapped index.
 */
package com.belsara.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.jsonpar.get_photodetail_json;
import com.zf.ctrl.Ctrl_Wating;
import com.zf.photoprint.R;
import com.zf.utils.Utils;
import com.zf.utils.ActivityUtils;
import com.zf.utils.UserUtils;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDetail_Activity extends baseActivity {

	Context mContext;
	Ctrl_Wating loadingDia;
	Long userId = 0L;
	String childid = "";
	ArrayList<String> images = new ArrayList<>();
	private GridView gridView;
	private photodetail_adapter adapter;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("已上传照片");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_detail);
		mContext = this;

		userId = UserUtils.getLoginUserId(mContext);
		childid = getIntent().getStringExtra("childid");

		gridView = findViewById(R.id.gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new photodetail_adapter(PhotoDetail_Activity.this, images);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Reads the images field at click time; it is replaced on success, so the viewer
				// gets the latest list, starting at the tapped position.
				ActivityUtils.toBigPic(mContext, images.toArray(new String[images.size()]), i);
			}
		});

		getdata();
	}


	private void getdata() {
		loadingDia = new Ctrl_Wating(mContext, getString(R.string.loadingstr), R.anim.loading_rotate);
		loadingDia.show();

		OkGo.<String>get(netType.http_url)//
				.tag(this)//
				.params("type", netType.get_photodetail)
				.params("userid", String.valueOf(userId))
				.params("childid", childid)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						// The dialog is closed before parsing, so it goes away even when the body
						// is not valid JSON.
						if (loadingDia != null)
							loadingDia.dismiss();
						try {
							String result = response.body();
							JSONObject jo1 = new JSONObject(result);

							// On a JSONException, images keeps its previous value and only the
							// error toast is shown.
							images = get_photodetail_json.GetFromJson(jo1);
						} catch (JSONException e) {
							Utils.showToast(mContext, R.string.error_getdata);
						}

						// The title and grid change only for a non-empty result; an empty or
						// missing list leaves the page as it was.
						if (images != null && images.size() > 0) {
							getTitleBar().setTitle("已上传照片" + images.size() + "张");
							adapter.setData(images);
						}
					}

					@Override
					public void onError(Response<String> response) {
						if (loadingDia != null)
							loadingDia.dismiss();
					}
				});

	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	/**
	 * Cells are drawn from mphotos, which setData replaces; getItem and getItemId return
	 * placeholders because the click listener reads images by position.
	 */
	class photodetail_adapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<String> mphotos;
		private Context mcontext;

		public photodetail_adapter(Context context, List<String> photos) {
			this.mcontext = context;
			inflater = LayoutInflater.from(mcontext);
			mphotos = photos;
		}

		public void setData(List<String> photos) {
			this.mphotos = photos;

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mphotos.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			final ViewHolder holder;
			// Inflates a cell only when there is no view to recycle; a recycled view brings its
			// holder back through its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_photodetail, viewGroup, false);

				holder = new ViewHolder();
				holder.img_photo = convertView.findViewById(R.id.img_photo);

				convertView.setTag(holder);
			} else {
				// 从 view 中取得 holder
				holder = (ViewHolder) convertView.getTag();
			}

			// default_photo is shown while loading and when loading fails, and the request runs at
			// high priority.
			RequestOptions options = new RequestOptions()
					.centerCrop()
					.placeholder(R.mipmap.default_photo)
					.error(R.mipmap.default_photo)
					.priority(Priority.HIGH);

			String item = mphotos.get(i);
			Glide.with(mcontext).load(item).apply(options).into(holder.img_photo);



			return convertView;
		}

		public class ViewHolder {
			public ImageView img_photo;

		}
	}
}
