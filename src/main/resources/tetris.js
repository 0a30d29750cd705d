// Webページのボタンからアプレット（name="applet"）を操作する

// 到達ステージをクッキーに保存
function save(applet) {
	document.cookie = "sttreach=" + applet.getReach() + "; expires=Fri, 31-Dec-2099 23:59:59 GMT";
}

// クッキーの到達ステージを呼び出す
function load(applet) {
	var m = document.cookie.match(/(^|;\s*)sttreach=(\d+)/);
	if (m) {
		applet.setReach(parseInt(m[2], 10));
	}
}

// クッキーを削除
function remove() {
	document.cookie = "sttreach=; expires=Thu, 01-Jan-1970 00:00:00 GMT";
}

// 選んだステージへ（flagがtrueなら全ステージ、falseなら到達ステージまで）
function choice(applet, select, flag) {
	if (select.selectedIndex > 0) {
		applet.choiceStage(select.selectedIndex - 1, flag);
	}
}
