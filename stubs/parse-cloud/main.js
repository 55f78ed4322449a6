// Stand-in cloud code for the app's Parse backend (the app's own cloud code is not in this project).
// It defines the one cloud function the app calls: getRowCount, with the parameter "filter" that the
// home feed sends ("Todos" = every post), answering {"answer": the real number of Incident rows}.
Parse.Cloud.define('getRowCount', async (request) => {
  const query = new Parse.Query('Incident');
  const filter = request.params.filter;
  if (filter && filter !== 'Todos') {
    query.equalTo('source', filter);
  }
  // Counted row by row: PostgreSQL may estimate a count without constraints.
  let total = 0;
  await query.each(() => { total++; }, { useMasterKey: true });
  return { answer: total };
});
