// Shared by the pages: puts what the bridge answers into an element, and hands the rel of a
// clicked link to the bridge before the link is followed.
function show(id, html) {
	document.getElementById(id).innerHTML = html;
}

function onPick(selector, pick) {
	document.addEventListener('click', function (event) {
		var link = event.target.closest(selector);
		if (link) pick(link.getAttribute('rel'), event);
	}, true);
}
