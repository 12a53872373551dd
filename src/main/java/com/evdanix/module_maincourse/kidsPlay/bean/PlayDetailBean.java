/*
 * Holds one play unit's configuration and running state: unit and level, the question list, reward
 * rules, feedback media file names, question indices, course flags and uploaded recording details.
 * Media getters turn stored names into paths under the static LocalPath, and fields read as comma
 * lists give a random entry per call. The exception is random(), which picks one shared index so
 * that randomWrongChoose and randomWrongChooseAudio return a matching pair. The whole object,
 * including the nested QuestionBean and RulesBean lists but not LocalPath, is written to and
 * rebuilt from a Parcel in one fixed field order.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdanix.module_library.bean.UploadAudioDetail;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PlayDetailBean implements Parcelable {
	/**
	 * Static, so one value is shared by every PlayDetailBean and by the QuestionBean getters;
	 * setLocalPath on any instance changes the paths all of them return, and the value is not
	 * written to the Parcel.
	 */
	private static String LocalPath;
	private static Random random = new Random();
	public static String TAG = "PlayDetailBean";

	private int unitId;
	private int level;


	private int treasureEnterCount;//宝藏有多少关（有几颗宝藏图片，在宝藏界面显示）

	//选择，听说的下标
	private int currentQuestionIndex = -1;
	/**
	 * Both question indices start at -1, so the first increase call lands on 0; they are parcelled
	 * along with the rest of the state.
	 */
	private int currentSpeechQuestionIndex = -1;

	//倒计时（s）
	private int speakCountdown;

	//答案路径
	private String waitingChoose;
	private String readingAnimation;
	/**
	 * The getters split wrongChoose, rightChoose, rightChooseAudio and wrongChooseAudio on commas;
	 * the other media fields are each treated as one file name.
	 */
	private String wrongChoose;
	private String beginAudioFile;
	private String openingAnimation;
	private String rightChoose;
	private String obtainStar;//恭喜
	private String recordObjOne;// 你最棒！  不直接用在答案里
	private String recordObjTwo;// 回答正确！
	private String rightChooseAudio;
	private String wrongChooseAudio;

	//是否是体验课
	private boolean experienceCourse = false;
	//是否是从收藏的宝藏进入
	private boolean fromCollection = false;
	//宝藏的数量
	private TreasureBean treasureBean;

	public TreasureBean getTreasureBean() {
		return treasureBean;
	}

	public void setTreasureBean(TreasureBean treasureBean) {
		this.treasureBean = treasureBean;
	}

	/**
	 * Delegates to treasureBean, so it expects setTreasureBean to have run or the Parcel to have
	 * carried a non-null TreasureBean.
	 */
	public int getTreasureCount(){
		return treasureBean.getPlayNum();
	}

	public int getTreasureEnterCount() {
		return treasureEnterCount;
	}

	public void setTreasureEnterCount(int treasureEnterCount) {
		this.treasureEnterCount = treasureEnterCount;
	}


	public int getCurrentQuestionIndex() {
		return currentQuestionIndex;
	}

	public void setCurrentQuestionIndex(int currentQuestionIndex) {
		this.currentQuestionIndex = currentQuestionIndex;
	}

	public void increaseQuestionIndex() {
		currentQuestionIndex++;
	}

	public int getCurrentSpeechQuestionIndex() {
		return currentSpeechQuestionIndex;
	}

	public void setCurrentSpeechQuestionIndex(int currentSpeechQuestionIndex) {
		this.currentSpeechQuestionIndex = currentSpeechQuestionIndex;
	}

	public void increaseSpeechQuestionIndex() {
		currentSpeechQuestionIndex++;
	}

	public boolean isExperienceCourse() {
		return experienceCourse;
	}

	public void setExperienceCourse(boolean experienceCourse) {
		this.experienceCourse = experienceCourse;
	}

	public boolean isFromCollection() {
		return fromCollection;
	}

	public void setFromCollection(boolean fromCollection) {
		this.fromCollection = fromCollection;
	}

	public String getRightChooseAudio() {
		return getRandomValue(rightChooseAudio);
	}

	public String getObtainStar() {
		return wrapWithLocalPath(obtainStar);
	}

	public void setObtainStar(String obtainStar) {
		this.obtainStar = obtainStar;
	}

	public String getRecordObjOne() {
		return recordObjOne;
	}

	public void setRecordObjOne(String recordObjOne) {
		this.recordObjOne = recordObjOne;
	}

	public String getRecordObjTwo() {
		return recordObjTwo;
	}

	public void setRecordObjTwo(String recordObjTwo) {
		this.recordObjTwo = recordObjTwo;
	}

	/**
	 * Picks recordObjOne or recordObjTwo with even odds on each call and wraps the chosen value
	 * whole, without splitting on commas; if the chosen field is null, null comes back.
	 */
	public String getRecordAudioFile() {
		//通过Random判断是用哪个答案
		return  wrapWithLocalPath(random.nextInt(2) == 0 ? recordObjOne : recordObjTwo);
	}


	public String getWrongChooseAudio() {
		return getRandomValue(wrongChooseAudio);
	}

	private List<QuestionBean> question;
	private List<RulesBean> rules;
	//随机数
	private int randomNum = 0;


	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLocalPath() {
		return LocalPath;
	}

	//包装的本地文件路径，如果没有本地路径则直接返回文件名
	private static String wrapWithLocalPath(String fileName) {
		// With LocalPath "dir" and fileName "a.mp3" this gives "dir" + File.separator + "a.mp3";
		// an empty or null LocalPath returns fileName unchanged, and a null fileName stays null.
		return !TextUtils.isEmpty(LocalPath) && fileName != null ? LocalPath.concat(File.separator).concat(fileName) : fileName;
	}

	/**
	 * Reads the entry at randomNum, which stays 0 until random() runs, so calling random() first
	 * is what makes the pick vary. The index must stay below this list's length, and random()
	 * keeps it there by bounding it with the shorter of the two lists.
	 */
	public String randomWrongChooseAudio() {
		String[] split = wrongChooseAudio.split(",");
		return wrapWithLocalPath(split[randomNum]);
	}

	public void setLocalPath(String localPath) {
		LocalPath = localPath;
	}

	/**
	 * Falls back to 8 when the stored value is zero or negative: 0 gives 8 and 5 gives 5.
	 */
	public int getSpeakCountdown() {
		return speakCountdown <= 0 ? 8 : speakCountdown;
	}

	public void setSpeakCountdown(int speakCountdown) {
		this.speakCountdown = speakCountdown;
	}

	public String getWaitingChoose() {
		return wrapWithLocalPath(waitingChoose);
	}

	public void setWaitingChoose(String waitingChoose) {
		this.waitingChoose = waitingChoose;
	}

	public String getReadingAnimation() {
		return wrapWithLocalPath(readingAnimation);
	}

	public void setReadingAnimation(String readingAnimation) {
		this.readingAnimation = readingAnimation;
	}

	public String getWrongChoose() {
		return getRandomValue(wrongChoose);
	}

	/**
	 * Uses the same randomNum as randomWrongChooseAudio, so after one random() call both return
	 * the entries at the same position.
	 */
	public String randomWrongChoose() {
		String[] split = wrongChoose.split(",");
		return wrapWithLocalPath(split[randomNum]);
	}

	public void setWrongChoose(String wrongChoose) {
		this.wrongChoose = wrongChoose;
	}

	public String getBeginAudioFile() {
		return wrapWithLocalPath(beginAudioFile);
	}

	public void setBeginAudioFile(String beginAudioFile) {
		this.beginAudioFile = beginAudioFile;
	}

	public String getOpeningAnimation() {
		return wrapWithLocalPath(openingAnimation);
	}

	public void setOpeningAnimation(String openingAnimation) {
		this.openingAnimation = openingAnimation;
	}

	public String getRightChoose() {
		return getRandomValue(rightChoose);
	}

	public void setRightChoose(String rightChoose) {
		this.rightChoose = rightChoose;
	}

	public List<QuestionBean> getQuestion() {
		return question;
	}

	public void setQuestion(List<QuestionBean> question) {
		this.question = question;
	}

	public List<RulesBean> getRules() {
		return rules;
	}

	public void setRules(List<RulesBean> rules) {
		this.rules = rules;
	}

	/**
	 * A reward rule from the rules list; its Parcel form is three ints in the order maxCorrent,
	 * minCorrent, winBamboo.
	 */
	public static class RulesBean implements Parcelable {
		/**
		 * maxCorrent : 6
		 * minCorrent : 0
		 * winBamboo : 100
		 */
		private int maxCorrent;
		private int minCorrent;
		private int winBamboo;

		public int getMaxCorrent() {
			return maxCorrent;
		}

		public void setMaxCorrent(int maxCorrent) {
			this.maxCorrent = maxCorrent;
		}

		public int getMinCorrent() {
			return minCorrent;
		}

		public void setMinCorrent(int minCorrent) {
			this.minCorrent = minCorrent;
		}

		public int getWinBamboo() {
			return winBamboo;
		}

		public void setWinBamboo(int winBamboo) {
			this.winBamboo = winBamboo;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.maxCorrent);
			dest.writeInt(this.minCorrent);
			dest.writeInt(this.winBamboo);
		}

		public RulesBean() {
		}

		protected RulesBean(Parcel in) {
			this.maxCorrent = in.readInt();
			this.minCorrent = in.readInt();
			this.winBamboo = in.readInt();
		}

		public static final Parcelable.Creator<RulesBean> CREATOR = new Parcelable.Creator<RulesBean>() {
			@Override
			public RulesBean createFromParcel(Parcel source) {
				return new RulesBean(source);
			}

			@Override
			public RulesBean[] newArray(int size) {
				return new RulesBean[size];
			}
		};
	}

	/**
	 * One question with a word, its audio, two choice files, an optional appraisal sentence and an
	 * optional record audio file. The file getters wrap through the outer static LocalPath, while
	 * the Parcel carries the raw stored names, so wrapping is never applied twice.
	 */
	public static class QuestionBean implements Parcelable {
		/**
		 * correntChoice : 0
		 * wordFile : dxcbrs_a_01.mp3
		 * word : 单词
		 * choiceA : dxcbrs_b_01.mp3
		 * choiceB : dxcbrs_b_01.mp3
		 */
		@SerializedName("correntChoice")
		private int correctChoice;
		/**
		 * Gson fills correctChoice from the JSON key correntChoice and wordAudio from wordFile;
		 * the other fields use their own names.
		 */
		@SerializedName("wordFile")
		private String wordAudio;
		private String word;
		private String choiceA;
		private String choiceB;
		private String appraisalSentence;
		private String recordAudioFile;

		public String getAppraisalSentence() {
			// An empty or null appraisal sentence falls back to the word.
			return TextUtils.isEmpty(appraisalSentence) ? word : appraisalSentence;
		}

		public void setAppraisalSentence(String appraisalSentence) {
			this.appraisalSentence = appraisalSentence;
		}

		public int getCorrectChoice() {
			return correctChoice;
		}

		public String getCorrectChoicePath() {
			// 0 picks choiceA and any other value picks choiceB, so 1 gives choiceB.
			return correctChoice == 0 ? getChoiceA() : getChoiceB();
		}

		public void setCorrectChoice(int correntChoice) {
			this.correctChoice = correntChoice;
		}

		public String getWordAudio() {
			return wrapWithLocalPath(wordAudio);
		}

		public void setWordAudio(String wordFile) {
			this.wordAudio = wordFile;
		}

		public String getWord() {
			return word;
		}

		public void setWord(String word) {
			this.word = word;
		}

		public String getChoiceA() {
			return wrapWithLocalPath(choiceA);
		}

		public void setChoiceA(String choiceA) {
			this.choiceA = choiceA;
		}

		public String getChoiceB() {
			return wrapWithLocalPath(choiceB);
		}

		public void setChoiceB(String choiceB) {
			this.choiceB = choiceB;
		}

		public String getRecordAudioFile() {
			// Falls back to the raw wordAudio name before wrapping, so with no record file set the
			// result equals getWordAudio.
			return wrapWithLocalPath(TextUtils.isEmpty(recordAudioFile) ? wordAudio : recordAudioFile);
		}

		public void setRecordAudioFile(String recordAudioFile) {
			this.recordAudioFile = recordAudioFile;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.correctChoice);
			dest.writeString(this.wordAudio);
			dest.writeString(this.word);
			dest.writeString(this.choiceA);
			dest.writeString(this.choiceB);
			dest.writeString(this.appraisalSentence);
			dest.writeString(this.recordAudioFile);
		}

		public QuestionBean() {
		}

		protected QuestionBean(Parcel in) {
			this.correctChoice = in.readInt();
			this.wordAudio = in.readString();
			this.word = in.readString();
			this.choiceA = in.readString();
			this.choiceB = in.readString();
			this.appraisalSentence = in.readString();
			this.recordAudioFile = in.readString();
		}

		public static final Parcelable.Creator<QuestionBean> CREATOR = new Parcelable.Creator<QuestionBean>() {
			@Override
			public QuestionBean createFromParcel(Parcel source) {
				return new QuestionBean(source);
			}

			@Override
			public QuestionBean[] newArray(int size) {
				return new QuestionBean[size];
			}
		};
	}

	private HashMap<String, UploadAudioDetail> uploadAudioDetails = null;

	public HashMap<String, UploadAudioDetail> getUploadAudioDetails() {
		// Creating the map here lets callers put entries straight into the returned map, which is
		// the stored one.
		if (uploadAudioDetails == null) {
			uploadAudioDetails = new HashMap<>();
		}
		return uploadAudioDetails;
	}

	public ArrayList<UploadAudioDetail> getUploadAudioDetailsList() {
		// Unlike the getter above, this leaves the field null and returns an empty list. Otherwise
		// it copies the values into a new list, so edits to the list do not reach the map, and the
		// order follows HashMap iteration.
		if (uploadAudioDetails == null) {
			return new ArrayList<>();
		}
		return new ArrayList<>(uploadAudioDetails.values());
	}

	public void setUploadAudioDetails(HashMap<String, UploadAudioDetail> uploadAudioDetails) {
		this.uploadAudioDetails = uploadAudioDetails;
	}

	/**
	 * Sets randomNum to a value from 0 up to one less than the length of the shorter comma list.
	 * With wrongChooseAudio "a1,a2,a3" and wrongChoose "w1,w2" the bound is 2, so randomNum is 0
	 * or 1 and both randomWrong methods stay in range. Both fields are read here, so they must be
	 * set beforehand.
	 */
	public void random() {
		int length = Math.min(wrongChooseAudio.split(",").length, wrongChoose.split(",").length);
		randomNum = random.nextInt(length);
	}

	public PlayDetailBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private String getRandomValue(String plainText) {
		// Returns null for a null or empty field; otherwise it splits on commas and wraps one
		// entry chosen with equal odds, so "a.mp3,b.mp3" yields each name half the time. Entries
		// are not trimmed, and String.split drops trailing empty entries, so "a,b," has two
		// choices.
		if(TextUtils.isEmpty(plainText)){
			return null;
		}
		String[] audio = plainText.split(",");
		return wrapWithLocalPath(audio[random.nextInt(audio.length)]);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order here must match the read order in the Parcel constructor below, field
		// for field. Booleans travel as 1 or 0 ints, and any added field needs a write and a read
		// at the same position.
		dest.writeInt(this.unitId);
		dest.writeInt(this.level);
		dest.writeInt(this.treasureEnterCount);
		dest.writeInt(this.currentQuestionIndex);
		dest.writeInt(this.currentSpeechQuestionIndex);
		dest.writeInt(this.experienceCourse?1:0);
		dest.writeInt(this.fromCollection?1:0);
		dest.writeInt(this.speakCountdown);
		dest.writeString(this.waitingChoose);
		dest.writeString(this.readingAnimation);
		dest.writeString(this.wrongChoose);
		dest.writeString(this.beginAudioFile);
		dest.writeString(this.openingAnimation);
		dest.writeString(this.rightChoose);
		dest.writeString(this.obtainStar);
		dest.writeString(this.recordObjOne);
		dest.writeString(this.recordObjTwo);
		dest.writeString(this.rightChooseAudio);
		dest.writeString(this.wrongChooseAudio);
		dest.writeList(this.question);
		dest.writeList(this.rules);
		dest.writeInt(this.randomNum);
		// Sent through Java serialization of the HashMap, so its UploadAudioDetail values must be
		// Serializable for the write to succeed.
		dest.writeSerializable(this.uploadAudioDetails);
		dest.writeParcelable(this.treasureBean,0);
	}

	protected PlayDetailBean(Parcel in) {
		this.unitId = in.readInt();
		this.level = in.readInt();
		this.treasureEnterCount = in.readInt();
		this.currentQuestionIndex = in.readInt();
		this.currentSpeechQuestionIndex = in.readInt();
		this.experienceCourse = in.readInt()==1;
		this.fromCollection = in.readInt()==1;
		this.speakCountdown = in.readInt();
		this.waitingChoose = in.readString();
		this.readingAnimation = in.readString();
		this.wrongChoose = in.readString();
		this.beginAudioFile = in.readString();
		this.openingAnimation = in.readString();
		this.rightChoose = in.readString();
		this.obtainStar = in.readString();
		this.recordObjOne = in.readString();
		this.recordObjTwo = in.readString();
		this.rightChooseAudio = in.readString();
		this.wrongChooseAudio = in.readString();
		// readList adds into an existing list, so a fresh ArrayList is made first; the class
		// loaders let the nested Parcelable types be rebuilt.
		this.question = new ArrayList<QuestionBean>();
		in.readList(this.question, QuestionBean.class.getClassLoader());
		this.rules = new ArrayList<RulesBean>();
		in.readList(this.rules, RulesBean.class.getClassLoader());
		this.randomNum = in.readInt();
		this.uploadAudioDetails = (HashMap<String, UploadAudioDetail>) in.readSerializable();
		this.treasureBean = in.readParcelable(TreasureBean.class.getClassLoader());
	}

	public static final Parcelable.Creator<PlayDetailBean> CREATOR = new Parcelable.Creator<PlayDetailBean>() {
		@Override
		public PlayDetailBean createFromParcel(Parcel source) {
			return new PlayDetailBean(source);
		}

		@Override
		public PlayDetailBean[] newArray(int size) {
			return new PlayDetailBean[size];
		}
	};
}
