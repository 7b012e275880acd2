/*
 * Describes one category of the audio library: a title, a song count, a style code from the
 * constants below, and optionally the name of an extra XML configuration file. Instances sort by
 * style code through compareTo. equals and hashCode compare title, count and style together and
 * leave configFile out, so two entries that differ only in configFile are equal and hash alike.
 * The style-only constructor builds an entry that carries just a code.
 */
package com.eldevan.player.model;

public class AudType implements Comparable<AudType>{
	
	/**
	 * 曲库类型
	 */
	/**
	 * 所有曲目
	 */
	public final static int AUD_SUOYOU = 0 ;
    /**
     * 地方戏曲
     */
	public final static int AUD_XIQU = 1 ;
    /**
     * 有声评书
     */
	public final static int AUD_PINGSHU = 2 ;
    /**
     * 相声小品
     */
	public final static int AUD_XIANGSHENG = 3 ;
	/**
	 * 更多节目
	 */
	public final static int MORE_AUD = 4 ;
	/**
	 * 添加文件
	 */
	public final static int ADD_AUD = 5 ;
	/**
	 * 将添加的分类添加到other.xml中
	 */
	public final static int ADD_OTHER_AUD = 9 ;
	/**
	 * 儿童故事
	 */
	public final static int AUD_ERTONG = 6 ;
	/**
	 * 老歌金曲
	 */
	public final static int AUD_LAOGE = 7 ;
	/**
	 * 其他
	 */
	public final static int AUD_QITA = 8 ;


	private String title; //名称
	private Integer count;//下歌曲数量
	private int style; //类型
	private String configFile; //其他xml配置文件名称
	
	public AudType(String title,Integer count,Integer style){
		 this.title = title;
		 this.count = count;
		 this.style = style;
	}
	
	public AudType(String title,Integer count,Integer style,String configFile){
		 this.title = title;
		 this.count = count;
		 this.style = style ;
		 this.configFile = configFile;
	}
	
	/**
	 * Only the style is set; title, count and configFile stay null.
	 */
	public AudType(Integer style){
		this.style = style;
	}
	
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Appends 首 to the count, so 12 gives "12首".
	 */
	public String getCount() {
		return count+"首";
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	@Override
	public int compareTo(AudType another) {
		
		// Orders by style alone: an AUD_XIQU entry (1) against an AUD_XIANGSHENG entry (3) gives
		// -2, so it sorts first; equal styles give 0 even when titles differ, which does not agree
		// with equals.
		return  this.style - another.style ;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Usual 31-multiplier combination; a null count or title adds 0, matching the null-safe
		// checks in equals so equal objects get equal hashes.
		result = prime * result + ((count == null) ? 0 : count.hashCode());
		result = prime * result + style;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes rather than using instanceof, so an instance of a subclass never
		// equals a plain AudType.
		if (getClass() != obj.getClass())
			return false;
		AudType other = (AudType) obj;
		if (count == null) {
			if (other.count != null)
				return false;
		} else if (!count.equals(other.count))
			return false;
		if (style != other.style)
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}


	
	
	
	

}
