// writes TREE_NODES (from tree_nodes.js: [name, link, target, children...]) as nested lists
function tree(nodes) {
	var s = '<ul>';
	for (var i = 0; i < nodes.length; i++) {
		var n = nodes[i];
		s += '<li>' + (n[1] ? '<a href="' + n[1] + '" target="' + n[2] + '">' + n[0] + '</a>' : n[0]);
		if (n.length > 3) s += tree(n.slice(3));
		s += '</li>';
	}
	return s + '</ul>';
}
