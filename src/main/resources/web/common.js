// Shared by the dashboard and the layout designer: settings, texts and the widget catalogue.
let T = {};
const t = key => T[key] || key;
const METRICS = ['tps', 'cpu', 'ram', 'players', 'storage', 'uptime'];
const SERIES = ['tps', 'cpu', 'ram', 'players'];
const WIDGETS = METRICS.flatMap(m => [m + '_card', m + '_pie', m + '_graph']).concat('multi_pie', 'custom_graph', 'player_list');

// Loads layout, widget settings, interval and the texts of the configured language, and fills
// every element that names a text in data-t.
async function loadConfig() {
  const config = await (await fetch('/api/config')).json();
  T = config.texts;
  document.title = t('web.title');
  document.querySelectorAll('[data-t]').forEach(e => e.textContent = t(e.dataset.t));
  return config;
}

function widgetName(id) {
  const [metric, kind] = id.split('_');
  if (id === 'player_list') return t('adm.widget.playerlist');
  if (id === 'custom_graph') return t('web.graph.combined');
  return t({card: 'web.head.', pie: 'web.pie.', graph: 'web.graph.'}[kind] + metric);
}
