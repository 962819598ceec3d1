/*
 * Builds share requests for WeChat, WeChat Moments, Sina Weibo and QQ from a ShareBean and sends
 * each one with Platform.share. The first four methods link to the bean's URL with the caller's
 * invitation code and nickname added as query parameters. The methods ending in 2 link to the bare
 * URL. showShareDialog wires the four buttons of a ShareDialog to the invite-link methods. Only
 * wxchat attaches a listener that reports the result through MyToast; the other methods set the
 * listener to null.
 */
package com.student.base.util;

import android.content.Context;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.student.base.application.BaseApplication;
import com.student.base.dialog.ShareDialog;
import com.student.workspace.home.bean.ShareBean;
import com.zalvolin.student.R;

import java.util.HashMap;

/**
 * As a PlatformActionListener, an instance can receive share results itself; each callback at the
 * end shows one fixed toast.
 */
public class ShareSdkUtil implements PlatformActionListener {


	// 分享到微信
	public void wxchat(ShareBean data,String name,String code) {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setTitle(data.getShareTitle());
		sp.setText(data.getInstruct());
		sp.setImageUrl(data.getKdyIcon());
		// With getUrl() "page", code "A1" and name "Li", this gives
		// "page?invitationCode=A1&nickname=Li".
		sp.setUrl(data.getUrl()+"?invitationCode="+code+"&nickname="+name);
		Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
		// Sharing as a web page makes the URL above the target of the shared item.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// This inline listener toasts the same result messages as the class's own callbacks.
		weChat.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
				// The toasts use the application context, so they do not depend on the Activity
				// that started the share.
				MyToast.showMessage(BaseApplication.getAppContext(), "分享失败");
				
			}
			
			@Override
			public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
				MyToast.showMessage(BaseApplication.getAppContext(), "分享成功");
				
			}
			
			@Override
			public void onCancel(Platform platform, int arg1) {
				MyToast.showMessage(BaseApplication.getAppContext(), "分享已取消");
				
			}
		});// 设置分享事件回调
		// 执行图文分享
		weChat.share(sp);

	}

	// 分享到朋友圈
		public void wxFriendsChat(ShareBean data,String name,String code) {
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.setTitle(data.getShareTitle());
			sp.setText(data.getInstruct());
			sp.setImageUrl(data.getKdyIcon());
			sp.setUrl(data.getUrl()+"?invitationCode="+code+"&nickname="+name);
			Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			// No result listener is attached for Moments, unlike in wxchat.
			moments.setPlatformActionListener(null);// 设置分享事件回调
			// 执行图文分享
			moments.share(sp);

		}
		
		// 分享到微博
		public void sinaWeibo(ShareBean data,String name,String code) {
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			// Weibo gets no separate URL field. The title, a link label and the invite URL are
			// joined into the post text.
			sp.setText(data.getShareTitle()+"链接地址为："+data.getUrl()+"?invitationCode="+code+"&nickname="+name);
			sp.setImageUrl(data.getKdyIcon());
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.setPlatformActionListener(null);
			weibo.share(sp);
		}

		// 分享到QQ
		public void qq(ShareBean data,String name,String code) {
			QQ.ShareParams sp = new QQ.ShareParams();
			sp.setTitle(data.getShareTitle());
			// QQ gets the invite link twice: as the title link and as the site link below.
			sp.setTitleUrl(data.getUrl()+"?invitationCode="+code+"&nickname="+name); // 标题的超链接
			sp.setText(data.getInstruct());
			sp.setImageUrl(data.getKdyIcon());
			// Fixed site name shown with the QQ share; qq2 uses the same string.
			sp.setSite("快答疑");
			sp.setSiteUrl(data.getUrl()+"?invitationCode="+code+"&nickname="+name);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(null);
			// 执行图文分享
			qq.share(sp);

		}

	// 链接不带邀请码和nickname
	// 分享到微信
		public void wxchat2(ShareBean data,String name,String code) {
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.setTitle(data.getShareTitle());
			sp.setText(data.getInstruct());
			sp.setImageUrl(data.getKdyIcon());
			// Same as wxchat, but with the plain bean URL and no result listener.
			sp.setUrl(data.getUrl());
			Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			weChat.setPlatformActionListener(null);// 设置分享事件回调
			// 执行图文分享
			weChat.share(sp);

		}

		// 分享到朋友圈
		public void wxFriendsChat2(ShareBean data,String name,String code) {
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.setTitle(data.getShareTitle());
			sp.setText(data.getInstruct());
			sp.setImageUrl(data.getKdyIcon());
			sp.setUrl(data.getUrl());
			Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			moments.setPlatformActionListener(null);// 设置分享事件回调
			// 执行图文分享
			moments.share(sp);

		}
		
		// 分享到微博
		public void sinaWeibo2(ShareBean data,String name,String code) {
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			// Same text layout as sinaWeibo, without the query parameters.
			sp.setText(data.getShareTitle()+"链接地址为："+data.getUrl());
			sp.setImageUrl(data.getKdyIcon());
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.setPlatformActionListener(null);
			weibo.share(sp);
		}


		// 分享到QQ
		public void qq2(ShareBean data,String name,String code) {
			QQ.ShareParams sp = new QQ.ShareParams();
			sp.setTitle(data.getShareTitle());
			// Both the title link and the site link use the bare URL.
			sp.setTitleUrl(data.getUrl()); // 标题的超链接
			sp.setText(data.getInstruct());
			sp.setImageUrl(data.getKdyIcon());
			sp.setSite("快答疑");
			sp.setSiteUrl(data.getUrl());
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(null);
			// 执行图文分享
			qq.share(sp);
		}
		
		/**
		 * 分享对话框：微博、QQ、微信、朋友圈各分享一次带邀请码的链接
		 */
		public void showShareDialog(Context context, final ShareBean data, final String name, final String code) {
			// R.style.MyDialog gives the dialog its theme; the four getters below return its
			// platform buttons.
			ShareDialog dialog = new ShareDialog(context, R.style.MyDialog);
			// Each click reuses the data, name and code captured when the dialog was built, so all
			// four buttons share the same invite link.
			dialog.getWb().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sinaWeibo(data, name, code);
				}
			});
			dialog.getQq().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					qq(data, name, code);
				}
			});
			dialog.getWchat().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					wxchat(data, name, code);
				}
			});
			dialog.getWchatFriends().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					wxFriendsChat(data, name, code);
				}
			});
			dialog.show();
		}

		/**
		 * These run only when this object is registered as a platform's listener; each maps one
		 * outcome to a fixed toast.
		 */
		@Override
		public void onCancel(Platform arg0, int arg1) {
			MyToast.showMessage(BaseApplication.getAppContext(), "分享已取消");
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			MyToast.showMessage(BaseApplication.getAppContext(), "分享成功");

		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			MyToast.showMessage(BaseApplication.getAppContext(), "分享失败");

		}

	}
