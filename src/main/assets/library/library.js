// The library page's side of the JS-API bridge: the app calls bridge.input(messages, type) with
// '_initialize' and '_update' messages; the page sends its events through jsApiBridge.out(json).
var folios = {};

function render() {
    var list = document.getElementById('folios');
    list.innerHTML = '';
    for (var id in folios) {
        var item = document.createElement('li');
        item.textContent = folios[id].title || id;
        list.appendChild(item);
    }
}

function apply(message) {
    var path = message.path;
    if (path === 'libraryService') {
        folios = {};
        (message.update.folioMap || []).forEach(function (folio) { folios[folio.id] = folio; });
    } else if (path === 'libraryService.folioMap') {
        (message.add || []).forEach(function (folio) { folios[folio.id] = folio; });
        (message.remove || []).forEach(function (id) { delete folios[id]; });
    } else if (path.indexOf("libraryService.folioMap['") === 0) {
        var folio = folios[path.slice(25, -2)];
        for (var name in message.update) {
            if (folio) folio[name] = message.update[name];
        }
    } else if (path === 'authenticationService') {
        document.getElementById('account').textContent = message.update.isSignedIn ? 'Signed in' : 'Not signed in';
    }
}

window.bridge = {
    input: function (messages, type) {
        messages.forEach(apply);
        render();
    }
};

jsApiBridge.out(JSON.stringify([
    {event: {type: 'BridgeInitialized', bridgeLocation: 'window.bridge'}},
    {event: {type: 'LibraryAPIReady', version: '1.0.1', id: 'library'}}
]));
