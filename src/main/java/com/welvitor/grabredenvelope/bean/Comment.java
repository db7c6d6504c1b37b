package com.welvitor.grabredenvelope.bean;

	/**
	 * Comment
	 */

	public class  Comment
	{

		/************************
		 *评论
		 */




		/**
		 * id
		 */
		private int  id;





		/**
		 * userId
		 */
		private int  userId;





		/**
		 * nickName
		 */
		private String  nickName;





		/**
		 * moodId
		 */
		private int  moodId;





		/**
		 * replyUserId
		 */
		private int  replyUserId;





		/**
		 * replayNickName
		 */
		private String  replayNickName;





		/**
		 * content
		 */
		private String  content;





		/**
		 * add_time
		 */
		private long  add_time;







		/**
		 * Empty override that makes finalize public; any caller can invoke it, and it does
		 * nothing.
		 */
		public void finalize() throws Throwable {

		}




		/**
		 * @return id
		 */
		public int getid() {
			// Accessor names repeat the field name unchanged after get or set, as in getid and
			// getadd_time; callers must use these exact spellings.
			return id;
		}

		/**
		 * @param newVal id to set
		 */
		public void setid(int newVal) {
			id = newVal;
		}



		/**
		 * @return userId
		 */
		public int getuserId() {
			return userId;
		}

		/**
		 * @param newVal userId to set
		 */
		public void setuserId(int newVal) {
			userId = newVal;
		}



		/**
		 * @return nickName
		 */
		public String getnickName() {
			return nickName;
		}

		/**
		 * @param newVal nickName to set
		 */
		public void setnickName(String newVal) {
			nickName = newVal;
		}



		/**
		 * @return moodId
		 */
		public int getmoodId() {
			return moodId;
		}

		/**
		 * @param newVal moodId to set
		 */
		public void setmoodId(int newVal) {
			moodId = newVal;
		}



		/**
		 * @return replyUserId
		 */
		public int getreplyUserId() {
			return replyUserId;
		}

		/**
		 * @param newVal replyUserId to set
		 */
		public void setreplyUserId(int newVal) {
			replyUserId = newVal;
		}



		/**
		 * @return replayNickName
		 */
		public String getreplayNickName() {
			// The field and its accessors keep the spelling replayNickName, which differs from
			// replyUserId; use it as it stands.
			return replayNickName;
		}

		/**
		 * @param newVal replayNickName to set
		 */
		public void setreplayNickName(String newVal) {
			replayNickName = newVal;
		}



		/**
		 * @return content
		 */
		public String getcontent() {
			return content;
		}

		/**
		 * @param newVal content to set
		 */
		public void setcontent(String newVal) {
			content = newVal;
		}



		/**
		 * @return add_time
		 */
		public long getadd_time() {
			return add_time;
		}

		/**
		 * @param newVal add_time to set
		 */
		public void setadd_time(long newVal) {
			// No setter checks anything, so null strings, zero ids and negative times are stored
			// as given.
			add_time = newVal;
		}

	}
