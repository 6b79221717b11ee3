/*
 * Holds the fields of one comment record as strings, with no parsing or checks.
 */
package jp.co.prineto.KagoshimaMeisho;

//
//	概要：コメントのデータ
//
public class CommentData {
	String no, kind, cd;
	String resultValue, count, nickName, comTitle, comment, comDate, comLati, comLongi;
	
	/**
	 * Each argument is stored unchanged in the field of the same name.
	 */
	public CommentData(String resultValue, String count, String no, String kind, String cd, String nickName, String comTitle, String comment, String comDate, String comLati, String comLongi){
		this.resultValue = resultValue;
		this.count = count;
		this.no = no; 
		this.kind = kind; 
		this.cd = cd; 
		this.nickName = nickName;
		this.comTitle = comTitle;
		this.comment = comment;
		this.comDate = comDate;
		this.comLati = comLati;
		this.comLongi = comLongi;
	}
	
}
