package com.fl.image.browse.provider;

import com.fl.chat.Attachment;
import com.fl.chat.AttachmentDbAdapter;
import com.fl.chat.HttpConstants;
import com.fl.image.browse.util.ImageWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures a browser pages through: the chat album, one KeyValueModel per picture message
 * (the message id, and the local file or else the server's large picture).
 */
public class ImagesBrowse {
	private static List<KeyValueModel> sPhotoes = new ArrayList<KeyValueModel>();

	/** The photo list for an ImageWorker: each item is the photo's path or URL. */
	public static ImageWorker.ImageWorkerAdapter imageWorkerUrlsAdapterForChatPhotoBrowse = new ImageWorker.ImageWorkerAdapter() {
		@Override
		public Object getItem(int num) {
			return sPhotoes.get(num).getValue();
		}

		@Override
		public int getSize() {
			return sPhotoes.size();
		}
	};

	/** Makes the pictures of the chat with this account, oldest first, the photo list. */
	public static void getChatAlbum(String account) {
		List<KeyValueModel> photoes = new ArrayList<KeyValueModel>();
		for (Attachment att : AttachmentDbAdapter.getInstance().getImagesOfAccount(account)) {
			KeyValueModel model = new KeyValueModel();
			model.setid(att.getMsgId());
			if ("".equals(att.getLocalFilePath())) {
				model.setValue(String.format(HttpConstants.DOWNLOAD_IMG_LARGE_URL, att.getAttKey()));
			} else {
				model.setValue(att.getLocalFilePath());
			}
			photoes.add(model);
		}
		sPhotoes = photoes;
	}

	public static List<KeyValueModel> getPhotoes() {
		return sPhotoes;
	}
}
