select min(mdate) as dstart, max(mdate) as dend from observatorysqmreading
