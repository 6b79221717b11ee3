/*
 * Holds one list row: a favorite's code, name, kind and image, or a section header when
 * sectionName is set.
 */
package jp.co.prineto.KagoshimaMeisho;

public class RowData
{
	// リスト1行分のデータ
	String cd;
	String title;
	String subTitle;
	String imageName;
	String sectionName;
	
	public RowData(String cd, String title, String subTitle, String imageName, String sectionName)
	{
		this.cd = cd;
		this.title = title;
		this.subTitle = subTitle;
		this.imageName = imageName;
		this.sectionName = sectionName;
	}
}
