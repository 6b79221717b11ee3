package jp.co.prineto.KagoshimaMeisho;

//
// 概要：共通interface
// 内容：各メソッドを共通指することにより、resumeで動的な更新、ＨＷキー押下
//
public interface CommonInterface {
	//レジューム
	public void resume();
	//ＨＷキー押下
	public boolean keyevent();
	
}
